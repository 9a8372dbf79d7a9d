/*
 * Runs ApiRequest.send against a JDK HttpServer on loopback. One test records the decoded form
 * fields the handler receives and checks the reply body and the thread that onResponse ran on. The
 * other targets a port with nothing listening and waits for onFailure. Both wait by polling while
 * idling the main looper, where the callbacks are posted.
 */
package network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import callback.ResponseCallback;

/**
 * ApiRequest against a small in-test HTTP server: form fields arrive, the reply reaches the
 * callback on the main thread, and a refused connection ends in onFailure.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    /**
     * Stays null in the failure test, which starts no server; stopServer allows for that.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void sendPostsFormAndDeliversBodyOnMainThread() throws Exception {
        final Map<String, String> form = new HashMap<>();
        // Port 0 takes any free port, which is read back through getAddress(); a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/product/detail", exchange -> {
            // Runs on the server's thread; each pair is split at its first = only, so a value that
            // holds = stays whole.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
            byte[] reply = "{\"success\":true}".getBytes(UTF_8);
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();

        ContentValues values = new ContentValues();
        values.put("company_id", 1);
        // A Persian value shows that non-ASCII text survives the encoding on the way out and the
        // UTF-8 decoding in the handler.
        values.put("name", "کارت ویزیت");
        final List<String> bodies = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();
        // Only onResponse is overridden, so ResponseCallback must give the other callbacks
        // non-abstract bodies.
        new ApiRequest(RuntimeEnvironment.getApplication()).send(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                bodies.add(response);
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        }, "http://127.0.0.1:" + server.getAddress().getPort() + "/product/detail", values, false);

        waitFor(() -> !bodies.isEmpty());
        assertEquals("{\"success\":true}", bodies.get(0));
        assertTrue(onMainThread.get(0));
        assertEquals("1", form.get("company_id"));
        assertEquals("کارت ویزیت", form.get("name"));
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws Exception {
        int port;
        // Binds a free loopback port and closes it straight away, leaving a port that nobody
        // listens on, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        final List<String> failures = new ArrayList<>();
        new ApiRequest(RuntimeEnvironment.getApplication()).send(new ResponseCallback() {
            @Override
            public void onFailure(String message) {
                failures.add(message);
            }
        }, "http://127.0.0.1:" + port + "/product/detail", new ContentValues(), false);

        waitFor(() -> !failures.isEmpty());
        assertEquals(1, failures.size());
    }

    /**
     * Replies are posted to the main looper, which Robolectric runs only when idled.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds. On timeout it returns quietly and the caller's
        // assertions fail instead, e.g. bodies.get(0) throws on the empty list.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeps before idling, so a reply posted during the sleep runs in this pass.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
