package app.ui.menu;

import android.content.Intent;
import android.view.View;

import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.scenes.menu.MenuRechargesActivity;
import app.consumer.ConsumerManager;
import app.delivery.model.Payment;
import app.delivery.model.Restaurant;

/**
 * Click listener to open the page of the recharge's user.
 */
public final class RechargeUserClickListener implements View.OnClickListener
{
	public final MenuRechargesActivity.RechargeAdapter adapter;
	public final Payment recharge;

	public RechargeUserClickListener(MenuRechargesActivity.RechargeAdapter adapter, Payment recharge)
	{
		this.adapter = adapter;
		this.recharge = recharge;
	}

	@Override
	public final void onClick(View v)
	{
		// Get the user
		// The recharge's userId is matched against the uid of each entry in the delivery list.
		final String userId = recharge.userId;

		// Get matching user information
		for (Restaurant restaurant : ConsumerManager.getInstance().restaurants)
			if (restaurant.uid != null && restaurant.uid.compareTo(userId) == 0)
			{
				// Select the user and open its page
				ConsumerManager.getInstance().selectedRestaurant = restaurant;
				// The first match is stored in selectedRestaurant for the opened page to read; with no
				// match nothing happens.
				adapter.activity.startActivity(new Intent(adapter.activity, UserPageActivity.class));
				break;
			}
	}
}
