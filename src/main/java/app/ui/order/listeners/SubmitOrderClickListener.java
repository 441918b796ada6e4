/*
 * Handles a button of the submit confirmation dialog, whichever was pressed. It shows the loading
 * view and asks the consumer manager to load countries. It then runs the order submission task on
 * a new thread, with a callback that reports back to the cart activity.
 */
package app.ui.order.listeners;

import android.content.DialogInterface;

import app.consumer.ConsumerManager;
import app.consumer.OrderSubmitTask;
import app.delivery.model.Order;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;

/**
 * Submits the order of {@link OrderCartActivity} on a background thread.
 */
public final class SubmitOrderClickListener implements DialogInterface.OnClickListener {

    public final OrderCartActivity activity;

    public SubmitOrderClickListener(OrderCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadingView.show();
        ConsumerManager manager = ConsumerManager.getInstance();
        Order order = activity.order;
        CartResultCallback callback = new CartResultCallback(activity);
        manager.loadCountries(activity);
        // Submission runs off the UI thread; its outcome returns only through the callback.
        new Thread(new OrderSubmitTask(manager, order, activity, callback)).start();
    }
}
