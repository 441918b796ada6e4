/*
 * Lays out a CustomRecyclerView of fixed-height rows without a window, then sends down/up pairs at
 * chosen points. It checks that the item-click listener gets the adapter position of the row under
 * each tap, in order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.melronex.appcore.ui.view.CustomRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerTouchListenerTest {
    /**
     * Each row is 100 px tall, so the row under a tap is y / 100 while nothing is scrolled.
     */
    private static final int ROW = 100;

    /** Five plain rows of ROW pixels each. */
    static class Rows extends RecyclerView.Adapter<CustomRecyclerView.SimpleViewHolder> {
        @Override
        public CustomRecyclerView.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            return new CustomRecyclerView.SimpleViewHolder(row);
        }

        @Override
        public void onBindViewHolder(CustomRecyclerView.SimpleViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Five rows are offered, but only four fit in the 400 px height used below.
            return 5;
        }
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share a down time and a point, and the up comes 50 ms later, so the gesture
        // is a quick tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void reportsTheTappedRow() {
        Context context = RuntimeEnvironment.getApplication();
        CustomRecyclerView list = new CustomRecyclerView(context, null);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new Rows());
        // Exact 300 x 400 specs, followed by layout, place rows 0 to 3 at y = 0, 100, 200 and 300.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4 * ROW, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 4 * ROW);
        final List<Integer> taps = new ArrayList<>();
        list.setOnItemClickListener((view, position) -> taps.add(position));

        // y = 250 falls in row 2 (200 to 300), and y = 310 falls in row 3.
        tap(list, 150, 2 * ROW + ROW / 2f);
        tap(list, 20, 3 * ROW + 10);

        // The list order shows that taps are reported in the order they happened.
        assertEquals(List.of(2, 3), taps);
    }
}
