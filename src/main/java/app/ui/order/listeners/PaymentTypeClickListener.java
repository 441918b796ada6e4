package app.ui.order.listeners;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderCartActivity;

/**
 * Stores the payment type picked in the dialog on the order of {@link OrderCartActivity}.
 */
public final class PaymentTypeClickListener implements DialogInterface.OnClickListener {

    public final OrderCartActivity activity;
    public final ArrayList paymentTypes;

    public PaymentTypeClickListener(OrderCartActivity activity, ArrayList paymentTypes) {
        this.activity = activity;
        this.paymentTypes = paymentTypes;
    }

    /**
     * Each flag is true only when the picked index matches its label's index. A label missing from
     * the list has index -1, which never matches, so that flag is cleared. At most one flag is
     * set, and the submit confirmation follows.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.order.payWithCredits = which == paymentTypes.indexOf(activity.getString(R.string.order_selectPaymentType_credits));
        activity.order.payWithCreditCard = which == paymentTypes.indexOf(activity.getString(R.string.order_selectPaymentType_creditCard));
        activity.order.payWithFoodStamp = which == paymentTypes.indexOf(activity.getString(R.string.order_selectPaymentType_foodStamps));
        activity.showSubmitConfirmation();
    }
}
