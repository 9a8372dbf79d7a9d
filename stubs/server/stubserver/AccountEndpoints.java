package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in back end's endpoints for the shop search and selection, login, registration and the account, registered by StubServer's constructor.
 */
class AccountEndpoints {
    private final StubServer server;

    AccountEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("location/provinces", this::provinces);
        server.endpoints.put("location/cities", this::cities);
    }

    /** location/provinces: every province. */
    private JSONObject provinces(StubServer.Request request) throws Exception {
        return StubServer.ok(server.table("provinces"));
    }

    /** location/cities (province_id): the province's cities. */
    private JSONObject cities(StubServer.Request request) throws Exception {
        JSONArray cities = new JSONArray();
        JSONArray all = server.table("cities");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("province_id") == request.intField("province_id")) {
                cities.put(all.getJSONObject(i));
            }
        }
        return StubServer.ok(cities);
    }
}
