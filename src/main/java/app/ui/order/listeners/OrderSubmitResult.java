/*
 * Ends a submit attempt by hiding the loading view, then either shows the message in a dialog or
 * opens the confirmation screen.
 */
package app.ui.order.listeners;

import android.app.AlertDialog;
import android.content.Intent;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;
import net.melronex.breakapp.ui.scenes.order.OrderConfirmationActivity;

/**
 * Shows the result of submitting an order.
 */
public final class OrderSubmitResult implements Runnable {

    public final OrderCartActivity activity;
    public final String message;
    public final Boolean success;

    public OrderSubmitResult(OrderCartActivity activity, String message, Boolean success) {
        this.activity = activity;
        this.message = message;
        this.success = success;
    }

    @Override
    public void run() {
        activity.loadingView.hide();
        // The confirmation screen opens only when there is no message and success is true; a null
        // success counts as failure, and a failure with no message shows a dialog without text.
        if ((message != null) || ((success == null) || !success)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
            return;
        }
        Intent intent =
                new Intent(activity, OrderConfirmationActivity.class);
        intent.putExtra("text", activity.getString(R.string.order_submit_confirmation));
        activity.startActivity(intent);
    }
}
