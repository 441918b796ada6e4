/*
 * Starts the app's launcher activity in Robolectric against a GatewayServer on the fixed port
 * 18080 and lets it run for about three seconds of polling. It then renders the decor view into a
 * PNG at target/start.png and prints every visible non-empty text in view order. The server is
 * stopped in finally, so a failure does not leave the port bound.
 */
package net.melronex.breakapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import net.melronex.breakapp.ui.scenes.MainActivity;
import stubserver.GatewayServer;

/**
 * The app's start, with Robolectric as its host: launches the launcher activity the way Android
 * would, with the backend stand-in on 127.0.0.1, then writes target/start.png and prints the
 * texts shown. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GatewayServer server = GatewayServer.start(18080);
        try {
            // Taking the intent from the package manager starts the activity with the same
            // launcher intent the merged manifest declares.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // 150 rounds of idling plus a 20 ms sleep give background threads about 3000 ms to
            // post their results to the main looper.
            for (int i = 0; i < 150; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap is sized from the laid-out decor view, and draw renders the whole
            // hierarchy into it; native graphics mode makes those real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, so a target directory must
            // already exist there.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first. An invisible view is skipped together with its whole subtree,
     * and each TextView, subclasses such as Button included, prints its text in child order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
