package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.product2.BaseModel;

/**
 * The rules the home area's screens rest on, on the stub server: the badge count follows the
 * user's notifications and drops to 0 after delete-all, and a category path runs from the root
 * down to the category, as the fast drill-down presets its spinners.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEndpointsTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        server.data.getJSONArray("users").getJSONObject(0).put("token", "ali-token");
    }

    @After
    public void stop() {
        server.stop();
    }

    private Object post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("company_id=1&token=ali-token&" + form).getBytes(UTF_8));
        }
        return BaseModel.parse(new String(connection.getInputStream().readAllBytes(), UTF_8), null).data;
    }

    @Test
    public void deleteAllEmptiesTheBadgeCount() throws Exception {
        assertEquals(2, post("notification/count", ""));
        assertEquals(2, ((JSONArray) post("notification/list", "")).length());
        post("notification/delete-all", "");
        assertEquals(0, post("notification/count", ""));
        assertEquals(0, ((JSONArray) post("notification/list", "")).length());
    }

    @Test
    public void categoryPathRunsFromTheRootDown() throws Exception {
        JSONArray path = (JSONArray) post("category/path", "category_id=2");
        assertEquals(2, path.length());
        assertEquals(1, path.getJSONObject(0).getInt("id"));
        assertEquals(2, path.getJSONObject(1).getInt("id"));
    }
}
