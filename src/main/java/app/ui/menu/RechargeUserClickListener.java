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
	public final MenuRechargesActivity.RechargeAdapter handler;
	public final Payment item;

	public RechargeUserClickListener(MenuRechargesActivity.RechargeAdapter handler, Payment item)
	{
		this.handler = handler;
		this.item = item;
	}

	@Override
	public final void onClick(View v)
	{
		// Get the user
		final MenuRechargesActivity.RechargeAdapter h = handler;
		final Payment p = item;
		// The recharge's userId is matched against the uid of each entry in the delivery list.
		final String userId = p.userId;

		// Get matching user information
		for (Restaurant r : ConsumerManager.getInstance().deliveryList)
			if (r.uid != null && r.uid.compareTo(userId) == 0)
			{
				// Select the user and open its page
				ConsumerManager.getInstance().startDelivery = r;
				// The first match is stored in startDelivery for the opened page to read; with no
				// match nothing happens.
				h.activity.startActivity(new Intent(h.activity, UserPageActivity.class));
				break;
			}
	}
}
