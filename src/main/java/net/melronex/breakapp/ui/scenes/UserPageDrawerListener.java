/*
 * Tracks whether the logged-in consumer changed while the drawer was open, and reloads the user
 * page if so. On open it stores the current consumer uid (or null) in the activity. On close it
 * compares that value with the current uid. A login, logout or switch of consumer shows the
 * loading view, loads countries and fetches the page for activity.place on a new thread. The open
 * callback must fire before the close callback, so that the stored uid is the value from before.
 */
package net.melronex.breakapp.ui.scenes;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.consumer.ConsumerManager;
import app.consumer.FetchUserPageTask;
import app.ui.handlers.UserPageResultListener;

/**
 * Drawer listener of the user page: when the drawer closes with another consumer logged in (or
 * none), the page is loaded again for them.
 */
public class UserPageDrawerListener implements DrawerLayout.DrawerListener {
    public final UserPageActivity activity;

    public UserPageDrawerListener(UserPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.loggedUserId = ConsumerManager.getInstance().consumer != null ? ConsumerManager.getInstance().consumer.uid : null;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        String loggedUserId = activity.loggedUserId;
        String nowLoggedUserId = ConsumerManager.getInstance().consumer != null ? ConsumerManager.getInstance().consumer.uid : null;

        // Both null means no change, so there is no refresh. A change between null and non-null
        // either way is caught by the first two clauses, so compareTo is reached only when both
        // ids are non-null. For example, "a" then "b" gives a non-zero result and a refresh.
        if ((loggedUserId == null && nowLoggedUserId != null) || (loggedUserId != null && nowLoggedUserId == null) || (loggedUserId != null && loggedUserId.compareTo(nowLoggedUserId) != 0)) {

            // Refresh user info
            activity.loadingView.show();

            UserPageResultListener resultListener = new UserPageResultListener(this);
            ConsumerManager.getInstance().loadCountries(activity);

            // The fetch runs off the UI thread and reports to resultListener, which wraps this
            // listener.
            new Thread(new FetchUserPageTask(ConsumerManager.getInstance(), activity.place, activity, resultListener)).start();
        }
    }
}
