/*
 * Turns raw touches on a CustomRecyclerView into item click and long-click calls.
 * onInterceptTouchEvent hit-tests the touch against the children, records the hit view, its
 * adapter position and the adapter's item count in the GestureListener, and feeds the event to a
 * GestureDetector. The detector then calls onSingleTapUp or onLongPress, which report to the
 * view's listeners only if the item count is unchanged since the touch.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.melronex.appcore.ui.view.CustomRecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    public GestureListener gestureListener;
    public GestureDetector gestureDetector;
    public final CustomRecyclerView recyclerView;

    public RecyclerTouchListener(final CustomRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(recyclerView.getContext(), gestureListener);
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // topmost child whose translated bounds contain the touch point
        View childView = null;
        // Scanning from the last child down picks the one drawn last; translation is added so an
        // item shifted by an animation is hit where it is shown.
        for (int i = rv.getChildCount() - 1; i >= 0; i--) {
            final View child = rv.getChildAt(i);

            float translationX = child.getTranslationX();
            float translationY = child.getTranslationY();
            if (x >= child.getLeft() + translationX &&
                x <= child.getRight() + translationX &&
                y >= child.getTop() + translationY &&
                y <= child.getBottom() + translationY) {

                childView = child;
                break;
            }
        }

        // Set to null on a miss, and in that case the detector gets no event.
        gestureListener.childView = childView;
        if (gestureListener.childView != null) {
            // The count is recorded per event so a later gesture callback can tell whether the
            // adapter changed in between.
            gestureListener.itemCount = rv.getAdapter().getItemCount();
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(gestureListener.childView);
            // getAdapterPosition can itself be -1 when the item has no adapter position, and
            // listeners receive that value unchanged.
            gestureListener.position = holder != null ? holder.getAdapterPosition() : -1;
            gestureDetector.onTouchEvent(e);
        }

        // Always false, so RecyclerView keeps handling scrolls and this listener never takes over
        // the touch stream; onTouchEvent therefore has nothing to do.
        return false;
    }

    @Override
    public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public View childView = null;
        public int itemCount;
        public int position;

        @Override
        public void onLongPress(MotionEvent e) {
            // If items were added or removed since the touch, the long press is dropped rather
            // than reported at a stale position.
            if (itemCount == recyclerView.getAdapter().getItemCount() && recyclerView.itemLongClickListener != null) {
                recyclerView.itemLongClickListener.onItemLongClick(childView, position);
            }
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            if (itemCount == recyclerView.getAdapter().getItemCount() && recyclerView.itemClickListener != null) {
                recyclerView.itemClickListener.onItemClick(childView, position);
                // Returning true marks the tap as consumed for the detector; a changed count or a
                // missing listener returns false.
                return true;
            }

            return false;
        }
    }
}
