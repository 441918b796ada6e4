package app.ui.handlers;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.consumer.ConsumerRechargeTask;

import app.json.JsonUtils;

import net.melronex.breakapp.ui.scenes.UserPageActivity;

import org.json.JSONObject;

/**
 * Dialog button handler that shows the loading view, loads the country list, then runs the
 * recharge of that uid on a new background thread.
 */
public final class RechargeRequestClickListener implements DialogInterface.OnClickListener {
    public final UserPageActivity activity;
    public final JSONObject recharge;

    public RechargeRequestClickListener(UserPageActivity activity, JSONObject recharge) {
        this.activity = activity;
        this.recharge = recharge;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The loading view is shown before the country load and the recharge thread start, so it
        // covers both.
        activity.loadingView.show();
        ConsumerManager cm = ConsumerManager.getInstance();
        // The uid is read from the JSON captured when the dialog was built, not reloaded.
        String uid = JsonUtils.getString(recharge, "uid");
        // The callback gets the activity so the result is shown on this page.
        UserPageDataCallback cb = new UserPageDataCallback(activity);
        // The country load is started from the UI thread, before the recharge task's thread is
        // started.
        cm.loadCountries(activity);
        (new Thread(new ConsumerRechargeTask(cm, uid, activity, cb))).start();
    }
}
