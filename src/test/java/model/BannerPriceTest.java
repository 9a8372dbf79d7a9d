/*
 * Posts one fixed banner order to StubServer's price endpoint over real HTTP, changing only the
 * column width. The reply is parsed with the app's BaseModel and PriceSummary parsers. The width
 * that fits is checked price by price; the wider one must come back unsuccessful with the server's
 * error text. Each test gets its own server.
 */
package model;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.product2.BaseModel;
import stubserver.StubServer;

/**
 * The wizard's price rule on the stub server (banner/price), read as PriceSummary reads it.
 */
public class BannerPriceTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ApiResponse price(String width) throws Exception {
        // The JSON-valued fields are URL-encoded because the body is sent as raw form data; width
        // is plain digits and needs no encoding.
        String form = "company_id=1&product_id=4&count=2&columns=1&height=1&width=" + width
                + "&white=" + URLEncoder.encode("[20]", "UTF-8") + "&punch=" + URLEncoder.encode("{\"24\":4}", "UTF-8")
                + "&lifa=" + URLEncoder.encode("{\"26\":1}", "UTF-8")
                + "&options=" + URLEncoder.encode("[{\"id\":9,\"value\":\"1\"}]", "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/banner/price").openConnection();
        // With output enabled and no method set, HttpURLConnection sends the request as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        // getInputStream throws on an error status. So in the refused case the server still
        // answered with a success status, with success false in its body.
        return BaseModel.parse(new String(connection.getInputStream().readAllBytes(), UTF_8), PriceSummary::parse);
    }

    @Test
    public void pricesPrintWasteSidesAndOptions() throws Exception {
        ApiResponse response = price("3");
        assertTrue(response.success);
        PriceSummary summary = (PriceSummary) response.data;
        assertEquals(900000, summary.printPrice, 0);   // 150000 x 3 x 1 x 2
        assertEquals(60000, summary.uselessPrice, 0);  // (3.2 - 3) x 1 of the roll, x 2
        assertEquals(120000, summary.whitePrice, 0);   // top side 3 m x 20000 x 2
        assertEquals(24000, summary.punchPrice, 0);    // 4 punches x 3000 x 2
        assertEquals(50000, summary.lifaPrice, 0);     // right side 1 m x 25000 x 2
        assertEquals(180000, summary.otherPrice, 0);   // 20% of the print
        // 900000 + 60000 + 120000 + 24000 + 50000 + 180000 = 1334000.
        assertEquals(1334000, summary.totalPrice, 0);
        assertTrue(summary.hasDeposit);
        // 400200 is 30% of 1334000.
        assertEquals(400200, summary.depositAmount, 0);
    }

    @Test
    public void aColumnWiderThanTheRollIsRefused() throws Exception {
        ApiResponse response = price("4");
        assertFalse(response.success);
        assertEquals("عرض هر ستون از عرض رول بیشتر است", response.errors.get(0));
    }
}
