/*
 * Small HTTP server on the JDK's com.sun.net.httpserver. The constructor renders a 4×3 ARGB bitmap
 * in the given colour, compresses it once to PNG bytes, binds an ephemeral loopback port and
 * starts serving the same bytes for every request. Tests build addresses with url, read hits to
 * count requests, and call stop in their teardown so the port and its threads are released.
 */
package net.melronex.appcore.ui;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves one small PNG of a single colour at any path on 127.0.0.1 and counts the requests.
 */
public class ImageServer {
    /**
     * Incremented on the server's handler thread for each request. It is atomic so that a test
     * thread reading it sees the current count.
     */
    public final AtomicInteger hits = new AtomicInteger();
    private final HttpServer server;

    public ImageServer(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the OS pick a free port, so parallel servers never clash. url reads back the
        // port that was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The exact body length goes out as Content-Length, and closing the response body in
            // try-with-resources completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address of an image named {@code name}. */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".png";
    }

    public void stop() {
        // A delay of 0 closes the listener at once without waiting for exchanges still in
        // progress.
        server.stop(0);
    }
}
