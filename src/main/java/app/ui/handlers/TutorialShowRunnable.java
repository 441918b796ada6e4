/*
 * Shows a tutorial overlay on the user page around the current credits label. It takes a point
 * 50dp below the label's centre, scrolls the page so that the point plus another 50dp is in view,
 * and cuts a square hole around it in the blackout view. It then records tutorial_5_shown in the
 * tutorial preferences, shows the overlay, and hands clicks on the holder to
 * ScrollToTopClickListener.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import net.melronex.appcore.ui.view.MaxWidthLinearLayout;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.UserPageActivity;
import net.melronex.breakapp.ui.utils.BlackoutView;

public final class TutorialShowRunnable implements Runnable {
    public final UserPageActivity activity;

    public TutorialShowRunnable(UserPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        FrameLayout holder = activity.findViewById(R.id.tutorial_holder);
        BlackoutView blackout = activity.findViewById(R.id.tutorial_blackout);
        MaxWidthLinearLayout content = activity.findViewById(R.id.tutorial_5_content);

        // The holder stays invisible while the scroll and the hole are worked out, and is shown
        // only at the end.
        holder.setVisibility(View.INVISIBLE);
        holder.requestLayout();

        float density = activity.getResources().getDisplayMetrics().density;
        TextView credits = activity.findViewById(R.id.user_page_credits_current);
        int cx = (credits.getLeft() + credits.getRight()) / 2;
        int cy = (credits.getTop() + credits.getBottom()) / 2;
        int pad = (int) (50.0f * density);
        Point point = activity.offsetPoint(new Point(cx, cy + pad), (View) credits.getParent(), holder);
        StretchTopScrollView scrollView = activity.findViewById(R.id.stretchTopView);
        LinearLayout scrollLayout = activity.findViewById(R.id.user_page_holder);
        // Scroll so the credits label is visible, then shift the point by the same amount
        final int scroll = Math.max(0, Math.min(scrollLayout.getMeasuredHeight() - scrollView.getMeasuredHeight(), point.y + pad - scrollView.getMeasuredHeight()));
        // Example: with a layout 2000 px high, a view 800 px high, point.y 1200 and pad 100,
        // scroll is min(1200, 500) = 500, so the point moves to 700.
        point.y -= scroll;
        scrollView.setScrollY(scroll);

        // Cut a hole in the overlay around the credits label
        float radius = density * 120.0f;
        // The hole is 240dp square; at density 2, that is 480 px on a side.
        Rect hole = new Rect((int) (point.x - radius), (int) (point.y - radius), (int) (point.x + radius), (int) (point.y + radius));
        blackout.holes.clear();
        blackout.holes.add(hole);
        blackout.invalidate();

        // The flag is saved with apply, which writes in the background, before the overlay is
        // shown.
        SharedPreferences.Editor edit = activity.getSharedPreferences("tutorial", Context.MODE_PRIVATE).edit();
        edit.putBoolean("tutorial_5_shown", true);
        edit.apply();

        holder.setVisibility(View.VISIBLE);

        holder.setOnClickListener(new ScrollToTopClickListener(scrollView, holder));
    }
}
