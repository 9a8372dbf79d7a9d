package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.product2.BaseModel;
import app.product2.Check;
import model.ApiResponse;
import model.CreditInfo;

/**
 * The credit figures and the cheque and receipt states on the stub server as the models read
 * them: the figures follow the transactions and the manager's credit, the list follows the
 * selected states, and a sent receipt waits as pending under its bank's name.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditEndpointsTest {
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

    @SuppressWarnings("unchecked")
    private List<Check> checks(String statuses) throws Exception {
        return (List<Check>) BaseModel.parse(post("check/list", "statuses=" + statuses), BaseModel.list(Check::parse)).data;
    }

    @Test
    public void creditFiguresAndChequeStates() throws Exception {
        CreditInfo credit = (CreditInfo) BaseModel.parse(post("credit/info", ""), r -> CreditInfo.parse((JSONObject) r)).data;
        assertEquals(400000, credit.credit, 0);
        assertEquals(250000, credit.remained, 0);
        assertEquals(500000, credit.managerCredit, 0);
        assertEquals(750000, credit.usable, 0);
        assertEquals("1403/02/10", credit.date);

        List<Check> decided = checks("1,3");
        assertEquals(2, decided.size());
        assertEquals(3, decided.get(0).status);
        assertEquals(Check.TYPE_BANK_BILL, decided.get(1).getType());

        ApiResponse sent = BaseModel.parse(post("check/submit", "type=3&bank_id=2&amount=70000&date=1403/4/1&number=12"), null);
        assertEquals(4, sent.data);
        List<Check> pending = checks("0");
        assertEquals(2, pending.size());
        assertEquals("بانک صادرات", pending.get(0).getBankName());
        assertEquals(70000, pending.get(0).getAmount());
    }
}
