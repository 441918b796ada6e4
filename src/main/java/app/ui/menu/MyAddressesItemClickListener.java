package app.ui.menu;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.ui.scenes.menu.MenuMyAddressesActivity;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Handles taps on the two edit-mode rows after the addresses: "new address" opens the address form,
 * "locate me" waits up to 5 s for a location fix. Taps on address rows do nothing.
 */
public final class MyAddressesItemClickListener implements CustomRecyclerView.OnItemClickListener {
    public final MenuMyAddressesActivity activity;

    public MyAddressesItemClickListener(MenuMyAddressesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        int count = activity.addresses.size();
        // There are two extra rows after the addresses: position count is the first, count + 1 the
        // second.
        if (position == count) {
            // The form's result comes back under request code 9834.
            activity.startActivityForResult(new Intent(activity, OrderAddressActivity.class), 9834);
        } else if (position == count + 1) {
            activity.locating = true;
            activity.loadingView.show();
            // Handler() binds to the looper of this tap's thread, so LoadingCancelTask runs there
            // after 5000 ms.
            new Handler().postDelayed(new LoadingCancelTask(activity), 5000);
        }
    }
}
