/*
 * Runs under Robolectric only to get an application Context for AppConfig and calculateTotalPrice.
 * Each test starts its own StubServer, posts a form to /product/detail with plain
 * HttpURLConnection, and hands the reply's result object to Product.parseProduct. It then checks
 * the parsed fields and the totals that calculateTotalPrice gives after options are set.
 */
package app.product2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Product as the stub server's product/detail reply gives it: parsing and the price rules. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which product() reads back through
        // server.port().
        server = StubServer.start(0);
        // Shop 1 rounds prices to steps of 500.
        AppConfig.save(new JSONObject().put("id", 1).put("step", 500), context);
    }

    @After
    public void stop() {
        // Stopping after every test frees the port, so the next test's server can start.
        server.stop();
    }

    /**
     * Goes around the app's own network code so that only Product.parseProduct is under test.
     * setDoOutput makes the request a POST, and the output stream is closed before the reply is
     * read.
     */
    private Product product(int id) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/product/detail").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // A form-encoded body asking company 1 for the given product.
            out.write(("company_id=1&product_id=" + id).getBytes(UTF_8));
        }
        JSONObject reply = new JSONObject(new String(http.getInputStream().readAllBytes(), UTF_8));
        return Product.parseProduct(reply.getJSONObject("result"));
    }

    @Test
    public void parseProductReadsTheReply() throws Exception {
        Product banner = product(2);
        assertEquals("بنر ۴۴۰ گرم", banner.name);
        assertEquals(1, banner.sizeType);
        // This price is per square metre, the rate the total below multiplies by area and count.
        assertEquals(120000f, banner.price, 0);
        assertEquals(2, banner.sizes.size());
        assertEquals(0.95, banner.sizes.get(1).price, 0);
        assertEquals(0, banner.counts.get(0).type);
        assertEquals(30, banner.galleries.get(0).id);
        assertEquals(3, banner.options.size());
        // The group at index 1 is the required sewing group. Its second option, id 7, has price
        // type 1, the option the next test prices at a percentage of the base.
        OptionGroup sewing = banner.options.get(1);
        assertEquals(3, sewing.type);
        assertTrue(sewing.required);
        assertEquals("دوخت لبه", sewing.name);
        assertEquals(7, sewing.options.get(1).id);
        assertEquals(1, sewing.options.get(1).priceType);
        assertTrue(banner.options.get(2).options.get(0).allowMultiple);
    }

    @Test
    public void countPriceOptionsWithFactorsAndStep() throws Exception {
        Product banner = product(2);
        // 120000 per square metre for 1.5 by 2.3, two pieces: 828000.
        assertEquals(828000, banner.calculateTotalPrice(1.5, 2.3, 2, 1, 1, context), 0);
        // Three punches at 5000 per piece (factor 3) and four-side sewing at 8% of 828000:
        // 828000 + 30000 + 66240 = 924240, rounded to the step of 500.
        banner.updateOptionValue(5, 3);
        banner.selectOptionItem(7, true, null);
        // 924240 over the 500 step is 1848.48, which comes to 1848 steps, that is 924000.
        assertEquals(924000, banner.calculateTotalPrice(1.5, 2.3, 2, 1, 1, context), 0);

        Product card = product(1);
        // The 2000-piece item: 450 x 2000 x 0.9 = 810000; gold foil costs 150000 per 1000 pieces.
        card.selectOptionItem(3, true, null);
        // Gold foil for 2000 pieces is 2 × 150000 = 300000, and 810000 + 300000 = 1110000. That is
        // already a multiple of 500, so the step leaves it unchanged.
        assertEquals(1110000, card.calculateTotalPrice(9, 5.5, 2, 1, 1, context), 0);
    }
}
