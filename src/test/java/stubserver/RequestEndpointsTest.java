package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.product2.AddressListResponse;
import app.product2.AskPrice;

/**
 * The rules the address and price-request screens rest on, from the stub server's endpoints
 * through the models' parsing: new addresses only up to the limit, the chosen address is the one
 * deleted, and accepting an offer closes the request once.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestEndpointsTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        server.find("users", 1).put("token", "ali-token");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The endpoint's result for ali's request with these field name/value pairs. */
    private Object call(String path, String... fields) throws Exception {
        StubServer.Request request = new StubServer.Request();
        request.fields.put("company_id", "1");
        request.fields.put("token", "ali-token");
        for (int i = 0; i < fields.length; i += 2) {
            request.fields.put(fields[i], fields[i + 1]);
        }
        return server.endpoints.get(path).handle(request).get("result");
    }

    @Test
    public void newAddressesOnlyUpToTheLimit() throws Exception {
        AddressListResponse list = AddressListResponse.parse(call("address/list"));
        assertEquals(2, list.addresses.size());
        assertTrue(list.canAddNew);

        call("address/create", "name", "علی", "phone", "0912", "state_id", "3", "city_id", "5", "address", "شیراز");
        list = AddressListResponse.parse(call("address/list"));
        assertEquals(3, list.addresses.size());
        assertEquals(5, list.addresses.get(2).cityId);
        assertFalse(list.canAddNew);
    }

    @Test
    public void deleteRemovesTheChosenAddress() throws Exception {
        call("address/delete", "id", "1");
        AddressListResponse list = AddressListResponse.parse(call("address/list"));
        assertEquals(1, list.addresses.size());
        assertEquals(2, list.addresses.get(0).id);
    }

    @Test
    public void acceptingAnOfferClosesTheRequestOnce() throws Exception {
        call("askprice/accept", "offer_id", "1");
        AskPrice askPrice = AskPrice.parse((JSONObject) call("askprice/detail", "id", "1"));
        assertEquals(1, askPrice.status);
        assertTrue(askPrice.replies.get(0).accepted);
        try {
            call("askprice/accept", "offer_id", "1");
            throw new AssertionError("a closed request took a second offer");
        } catch (StubServer.Failure expected) {
            // the request is already closed
        }
    }
}
