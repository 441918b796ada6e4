/*
 * Opens the phone dialer prefilled with a delivery's consumer number when its dialog button is
 * pressed. The number is read from activity.deliveries by the stored index at click time, so that
 * index must still be valid then.
 */
package app.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.melronex.breakapp.ui.scenes.menu.MenuDeliveryActivity;

public final class DialPhoneListener implements DialogInterface.OnClickListener {
    public final MenuDeliveryActivity activity;
    public final int index;

    public DialPhoneListener(MenuDeliveryActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + activity.deliveries.get(index).consumerNumber));
        activity.startActivity(intent);
    }
}
