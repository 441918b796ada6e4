/*
 * Tests LoadingImageView against a local ImageServer that serves red 4×3 PNGs. The tests check
 * that the downloaded bitmap is shown, that a second load of the same address makes no new
 * request, that every stream the view opens through openFileInput is closed, and that setRatio
 * keeps the measured size inside the parent's limits. Native graphics mode makes bitmaps hold real
 * pixels, so colours and sizes can be compared. Each test gets a fresh server, so hit counts start
 * at 0.
 */
package net.melronex.appcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;

import net.melronex.appcore.ui.view.LoadingImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import net.melronex.breakapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingImageViewTest {
    private ImageServer server;
    /**
     * closesTheFilesItDecodes replaces this field before calling load, because load builds its
     * view from this field.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new ImageServer(Color.RED);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a load with the remaining arguments null and false. TestBackend.waitFor then idles
     * the main looper until a drawable is set, and fails after its limit of 500 rounds.
     */
    private LoadingImageView load(String url) throws InterruptedException {
        LoadingImageView view = new LoadingImageView(context, null);
        view.loadImage(url, null, null, false);
        TestBackend.waitFor(() -> view.getDrawable() != null);
        return view;
    }

    @Test
    public void showsTheDownloadedImage() throws Exception {
        LoadingImageView view = load(server.url("a"));

        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        assertEquals(4, drawable.getBitmap().getWidth());
        assertEquals(Color.RED, drawable.getBitmap().getPixel(1, 1));
        // A single hit shows that the image was fetched over HTTP exactly once for this view.
        assertEquals(1, server.hits.get());
    }

    @Test
    public void secondLoadUsesTheCachedCopy() throws Exception {
        // Each test asks for a different name, so a file cached under one test's address is not
        // the one another test expects.
        String url = server.url("b");
        load(url);

        LoadingImageView again = load(url);

        assertEquals(Color.RED, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(0, 0));
        // The count is still 1 after two complete loads of one address, so the second view got its
        // red bitmap without a request.
        assertEquals(1, server.hits.get());
    }

    @Test
    public void closesTheFilesItDecodes() throws Exception {
        List<FileInputStream> opened = new ArrayList<>();
        // The wrapper records each stream the view opens, so the test can check afterwards that
        // every one was closed.
        context = new ContextWrapper(context) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                opened.add(super.openFileInput(name));
                return opened.get(opened.size() - 1);
            }
        };

        load(server.url("c"));

        // A non-empty list proves the view read from a file at all; otherwise the loop below would
        // pass without checking anything.
        assertFalse(opened.isEmpty());
        for (FileInputStream in : opened) {
            // Closing a FileInputStream invalidates its descriptor, so valid() is false only if
            // the view closed the stream.
            assertFalse(in.getFD().valid());
        }
    }

    @Test
    public void ratioKeepsWithinTheParentsLimit() {
        LoadingImageView view = new LoadingImageView(context, null);
        view.setRatio(1f);

        // With ratio 1 and AT_MOST limits of 100 wide and 50 tall, the result is a 50×50 square:
        // the height limit wins and the width follows the ratio.
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST));

        assertEquals(50, view.getMeasuredWidth());
        assertEquals(50, view.getMeasuredHeight());
    }
}
