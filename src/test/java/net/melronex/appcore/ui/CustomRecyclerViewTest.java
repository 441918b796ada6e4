/*
 * Verifies that a header set on a CustomRecyclerView after the list is already attached and laid
 * out becomes a child of the list. Rows is a minimal HeaderFooterAdapter whose body rows are blank
 * views. The test drives layout by idling the main looper once before setting the header and once
 * after.
 */
package net.melronex.appcore.ui;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.melronex.appcore.ui.view.CustomRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRecyclerViewTest {
    /** Two body rows besides the header and footer. */
    static class Rows extends CustomRecyclerView.HeaderFooterAdapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // View type 0 is handled here as a body row and gets a blank View. Every other type is
            // left to HeaderFooterAdapter's own onCreateViewHolder.
            return type != 0 ? super.onCreateViewHolder(parent, type) : new CustomRecyclerView.SimpleViewHolder(new View(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Adds two body rows to whatever count the superclass reports.
            return super.getItemCount() + 2;
        }
    }

    @Test
    public void headerSetOnAShownListAppears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRecyclerView list = new CustomRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows());
        activity.setContentView(list);
        // Idling here lets the list finish its first layout, so the header arrives on a list that
        // is already showing rows. That is the case under test.
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = new TextView(activity);

        list.setHeaderView(new CustomRecyclerView.SimpleViewHolder(header));
        shadowOf(Looper.getMainLooper()).idle();

        // assertSame checks identity: the very TextView wrapped in the holder must be attached
        // directly to the list.
        assertSame(list, header.getParent());
    }
}
