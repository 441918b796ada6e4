/*
 * Exercises CustomPictureSliderActivity launched with three image addresses from a local
 * ImageServer, start index 0 and the light colour scheme. Setup runs the activity through its full
 * lifecycle and keeps its pager and its row of page dots. The tests check which addresses the
 * loaded pages show, which dot is at full opacity after a page change, that tapping a page toggles
 * the full-screen flag, and that the close button finishes the activity.
 */
package net.melronex.appcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import net.melronex.appcore.ui.activity.PictureSliderActivity;
import net.melronex.appcore.ui.view.LoadingImageView;
import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.utils.CustomPictureSliderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import net.melronex.breakapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSliderActivityTest {
    private ImageServer server;
    private String[] urls;
    private CustomPictureSliderActivity activity;
    private ViewPager pager;
    private LinearLayout dots;

    @Before
    public void setUp() throws Exception {
        server = new ImageServer(Color.BLUE);
        urls = new String[] { server.url("p0"), server.url("p1"), server.url("p2") };
        // The extras give start index 0 and a String array of three addresses: p0, p1 and p2 on
        // the same server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPictureSliderActivity.class)
                .putExtra("index", 0)
                .putExtra("urls", urls)
                .putExtra("style", PictureSliderActivity.ColorScheme.LIGHT);
        activity = Robolectric.buildActivity(CustomPictureSliderActivity.class, intent).setup().get();
        pager = activity.findViewById(R.id.pager);
        dots = activity.findViewById(R.id.page_control);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesShowTheirUrls() throws Exception {
        assertEquals(3, pager.getAdapter().getCount());
        // Waits until every page the pager currently holds has a drawable. ViewPager builds only
        // the pages near the current item, so it can hold fewer children than the adapter's three.
        TestBackend.waitFor(() -> loadedPages() == pager.getChildCount());
        List<String> all = Arrays.asList(urls);
        // Only membership in the address list is checked, not position, because the pager's child
        // order is not tied to page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            LoadingImageView picture = pager.getChildAt(i).findViewById(R.id.picture_slider_picture);
            assertTrue(all.contains(picture.getImageUrl()));
        }
        // At least two pages must have been built, which keeps the loop above from passing on a
        // single page.
        assertTrue(pager.getChildCount() >= 2);
    }

    /**
     * Counts the pager children whose picture has a drawable, that is, the pages whose image has
     * finished loading.
     */
    private int loadedPages() {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            LoadingImageView picture = pager.getChildAt(i).findViewById(R.id.picture_slider_picture);
            n += picture.getDrawable() != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void oneDotPerPageAndTheCurrentOneIsBright() {
        assertEquals(3, dots.getChildCount());
        // Before any page change, dot 0 is the bright one, matching start index 0.
        assertEquals(1.0f, dots.getChildAt(0).getAlpha(), 0.001f);

        // Passing false switches pages without smooth scrolling, so the page-change callback runs
        // inside this call and no looper idling is needed.
        pager.setCurrentItem(2, false);

        // After moving to page 2, the other dots drop to 0.6 alpha and the dot for page 2 returns
        // to 1.
        assertEquals(0.6f, dots.getChildAt(0).getAlpha(), 0.001f);
        assertEquals(0.6f, dots.getChildAt(1).getAlpha(), 0.001f);
        assertEquals(1.0f, dots.getChildAt(2).getAlpha(), 0.001f);
    }

    @Test
    public void tapTogglesFullScreen() {
        View page = pager.getChildAt(0);

        // The flags are read from the decor view straight after each click. The first tap must set
        // SYSTEM_UI_FLAG_FULLSCREEN and the second must clear it.
        page.performClick();
        int first = activity.getWindow().getDecorView().getSystemUiVisibility();
        page.performClick();
        int second = activity.getWindow().getDecorView().getSystemUiVisibility();

        assertTrue((first & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(0, second & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void closeButtonFinishes() {
        activity.findViewById(R.id.close_button).performClick();

        assertTrue(activity.isFinishing());
    }
}
