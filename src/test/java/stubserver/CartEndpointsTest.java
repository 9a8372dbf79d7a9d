package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.product2.BaseModel;
import app.product2.OrderResult;
import model.ApiResponse;
import model.CartItemUpdate;

/**
 * The cart's price rules on the stub server as the models read them: a new count keeps the unit
 * price, and a submit the credit does not cover ends in code 201 with what the credit paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CartEndpointsTest {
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

    private String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("company_id=1&token=ali-token&" + form).getBytes(UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    public void countChangeKeepsUnitPriceAndUncoveredSubmitAsksForBank() throws Exception {
        ApiResponse update = BaseModel.parse(post("cart/update", "item_id=2&quantity=4"), r -> CartItemUpdate.parse((JSONObject) r));
        assertEquals(480000, ((CartItemUpdate) update.data).getPrice(), 0);

        // Deposits 225000 + 480000 against a credit of 250000.
        ApiResponse submit = BaseModel.parse(post("cart/submit", "decide_later=true"), r -> OrderResult.parse((JSONObject) r));
        assertTrue(submit.success);
        assertEquals(201, submit.code);
        assertEquals(250000, ((OrderResult) submit.data).cart.totalPrice, 0);

        ApiResponse payment = BaseModel.parse(post("cart/payment", "bank_id=1"), null);
        assertEquals(1, payment.data);
        assertEquals(455000, server.table("payments").getJSONObject(0).getDouble("amount"), 0);
        assertEquals(0, BaseModel.parse(post("cart/count", ""), null).data);
    }
}
