/*
 * Tests the request body, route and response body types through what they report. A string body is
 * encoded in its media type's charset, a route's tunnel flag depends on its address and proxy, and
 * a response body hands back the media type, length and source it was built with.
 */
package okhttp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.net.ssl.SSLSocketFactory;

import okio.Buffer;

import org.junit.Test;

public class RequestBodyTest {

    @Test
    public void createEncodesWithTheMediaTypesCharset() {
        // "caffè" has five characters, and ISO-8859-1 stores è in one byte, so the body is 5 bytes
        // long and decodes back unchanged.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=ISO-8859-1"), "caffè");
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        assertEquals(5, body.contentLength());
        assertEquals("caffè", buffer.readString(java.nio.charset.StandardCharsets.ISO_8859_1));

        // With no charset in the media type, the body is encoded as UTF-8. There è takes two
        // bytes, giving 6 in total, and the content type gains charset=utf-8.
        RequestBody utf8 = RequestBody.create(MediaType.parse("text/plain"), "caffè");
        assertEquals(6, utf8.contentLength());
        assertEquals("text/plain; charset=utf-8", utf8.contentType().toString());
    }

    @Test
    public void routeTunnelsOnlyHttpsThroughAnHttpProxy() {
        // createUnresolved builds the address without a DNS lookup.
        InetSocketAddress socket = InetSocketAddress.createUnresolved("example.org", 443);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, socket);
        Address https = new Address((SSLSocketFactory) SSLSocketFactory.getDefault());
        // A tunnel is expected only when the address has an SSL socket factory and the proxy is of
        // HTTP type. Each of the next two assertions removes one of these conditions.
        assertTrue(new Route(https, proxy, socket).requiresTunnel());
        assertFalse(new Route(new Address(null), proxy, socket).requiresTunnel());
        assertFalse(new Route(https, Proxy.NO_PROXY, socket).requiresTunnel());
        // Two separately built routes with the same address, proxy and socket must compare equal.
        assertEquals(new Route(https, proxy, socket), new Route(https, proxy, socket));
    }

    @Test
    public void realResponseBodyKeepsItsSource() {
        Buffer source = new Buffer().writeUtf8("ok");
        ResponseBody body = new RealResponseBody(MediaType.parse("application/json"), 2, source);
        assertEquals("application/json", body.contentType().toString());
        assertEquals(2, body.contentLength());
        // Buffer equality compares contents, so this holds as long as the returned source still
        // holds the unread "ok".
        assertEquals(source, body.source());
    }
}
