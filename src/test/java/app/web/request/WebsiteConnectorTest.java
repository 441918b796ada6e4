/*
 * Checks WebsiteConnector against a loopback HTTP server that records the raw query and body of
 * each request and answers with the reply field. send blocks on a latch until the callback fires,
 * so each request is finished before its asserts run. The last test uses a raw socket that sends a
 * body shorter than it announces, to check that a cut-short download gives no file path.
 */
package app.web.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.melronex.breakapp.R;
import net.melronex.breakapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WebsiteConnectorTest {
    private HttpServer server;
    private String reply;
    private String query;
    private String body;
    private String error;
    private JSONObject result;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the port is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Query and body are saved for the asserts, and reply must be set before each send.
            query = exchange.getRequestURI().getRawQuery();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The real byte count, not the char count, is sent as the length, so non-ASCII replies
            // are not cut.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send(HashMap<String, String> params) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        WebsiteConnector.getInstance().sendRequest(RuntimeEnvironment.getApplication(),
                WebsiteConnector.HttpMethod.POST,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway.php", params,
                (errorMessage, json) -> {
                    error = errorMessage;
                    result = json;
                    done.countDown();
                });
        // The test fails if no callback comes within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void postMovesCmdAndUuidToTheQueryAndEncodesTheBody() throws Exception {
        reply = "{\"success\":true,\"result\":{\"x\":1}}";
        HashMap<String, String> params = new HashMap<>();
        params.put("cmd", "users");
        params.put("uuid", "v1");
        params.put("username", "+39 333");
        params.put("password", null);
        send(params);
        // cmd and uuid are taken out of the params and put in the query after lang=en, not in the
        // body.
        assertEquals("lang=en&cmd=users&uuid=v1", query);
        // The remaining params are form-encoded: "+" becomes %2B and the space becomes "+". The
        // null password is left out, and the body starts with "&".
        assertEquals("&username=%2B39+333", body);
        assertNull(error);
        assertEquals(1, result.getJSONObject("result").getInt("x"));
    }

    @Test
    public void errorRepliesAndNonJsonAreReported() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        reply = "{\"success\":false,\"error\":\"Wrong password\"}";
        send(params);
        // A server error text is passed on as it is. A failure with no error text gives the
        // generic request error, and a non-JSON reply gives the no-JSON message.
        assertEquals("Wrong password", error);
        reply = "{\"success\":false}";
        send(params);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.connector_requestError), error);
        reply = "<html>down</html>";
        send(params);
        assertEquals(context.getString(R.string.connector_noJson), error);
    }

    @Test
    public void aDownloadCutShortIsNotKeptAsTheCachedFile() throws Exception {
        // A raw loopback socket, because the reply must break the HTTP framing, which HttpServer
        // would not send.
        ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try (Socket client = socket.accept()) {
                    // The request is read once, up to 4096 bytes, and not parsed; the reply is the
                    // same for any request.
                    client.getInputStream().read(new byte[4096]);
                    // The chunk header promises 0x64 = 100 bytes, but only the four bytes "part"
                    // are sent before try-with-resources closes the client, so the body is cut
                    // short.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\npart".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException closed) {
                    // accept throws once the socket is closed after the loop, which ends this
                    // thread.
                    return;
                }
            }
        }).start();
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/menu.pdf";
        // The download runs twice, so the second run would return any partial file the first run
        // kept.
        for (int i = 0; i < 2; i++) {
            error = null;
            // A one-element array lets the anonymous listener store the path in a final local.
            String[] path = {null};
            WebsiteConnector.getInstance().downloadFile(RuntimeEnvironment.getApplication(), url, null, new WebsiteConnector.DownloadListener() {
                public void onStart() {
                }

                public void onComplete(String errorMessage, String file) {
                    error = errorMessage;
                    path[0] = file;
                }
            });
            // The wait ends on whichever comes first, an error or a path, and the path must then
            // be null.
            TestBackend.waitFor(() -> error != null || path[0] != null);
            assertNull(path[0]);
        }
        socket.close();
    }
}
