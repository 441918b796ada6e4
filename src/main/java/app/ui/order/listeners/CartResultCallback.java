package app.ui.order.listeners;

import app.image.BaseManager;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;

/**
 * Hands the result of the order submission back to {@link OrderCartActivity} on the UI thread.
 */
public final class CartResultCallback implements BaseManager.ResultCallback {

    public final OrderCartActivity activity;
    public CartResultCallback(OrderCartActivity activity) {
        this.activity = activity;
    }

    /**
     * result must be a Boolean or null, or the cast throws. The handling runs on the UI thread
     * because this may be called from the submit thread.
     */
    @Override
    public void onResult(String message, Object result) {
        Boolean success = (Boolean) result;
        activity.runOnUiThread(new OrderSubmitResult(activity, message, success));
    }
}
