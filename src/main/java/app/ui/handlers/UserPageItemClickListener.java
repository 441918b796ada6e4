/*
 * Forwards a tap on a user page list item to the activity's selectMenu with the item's position;
 * the tapped view itself is not used.
 */
package app.ui.handlers;

import android.view.View;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.breakapp.ui.scenes.UserPageActivity;

public final class UserPageItemClickListener implements CustomRecyclerView.OnItemClickListener {
    public final UserPageActivity activity;

    public UserPageItemClickListener(UserPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(View view, int position) {
        this.activity.selectMenu(position);
    }
}
