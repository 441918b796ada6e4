package net.melronex.appcore.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import net.melronex.appcore.ui.view.LoadingImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import net.melronex.breakapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingImageViewTest {
    private ImageServer server;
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
        assertEquals(1, server.hits.get());
    }

    @Test
    public void secondLoadUsesTheCachedCopy() throws Exception {
        String url = server.url("b");
        load(url);

        LoadingImageView again = load(url);

        assertEquals(Color.RED, ((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(1, server.hits.get());
    }
}
