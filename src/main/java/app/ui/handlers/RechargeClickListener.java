package app.ui.handlers;

import android.view.View;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

import org.json.JSONObject;

import app.json.JsonUtils;

/**
 * Asks for confirmation before requesting a recharge; the request itself is started only from the
 * positive button.
 */
public final class RechargeClickListener implements View.OnClickListener {

	private final UserPageActivity activity;
	private final JSONObject recharge;

	public RechargeClickListener(UserPageActivity activity, JSONObject recharge) {
		this.activity = activity;
		this.recharge = recharge;
	}

	@Override
	public final void onClick(View view) {
		// The message receives the recharge title and the place's name as format arguments, so
		// the user_recharge string must take two arguments.
		new android.app.AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(activity.getString(R.string.user_recharge,
						JsonUtils.getString(recharge, "title"),
						activity.place.name))
				.setPositiveButton(R.string.label_request, new RechargeRequestClickListener(activity, recharge))
				.setNegativeButton(R.string.label_cancel,  null)
				.show();
	}
}
