package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in back end's endpoints for price requests, support tickets and addresses, registered by StubServer's constructor.
 */
class RequestEndpoints {
    private final StubServer server;

    RequestEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("address/list", this::addressList);
        server.endpoints.put("address/create", this::addressCreate);
        server.endpoints.put("address/update", this::addressUpdate);
        server.endpoints.put("address/delete", this::addressDelete);
        server.endpoints.put("province/list", this::provinceList);
        server.endpoints.put("city/list", this::cityList);
    }

    // ---- Helpers ----

    /** One more than the highest id in the table. */
    private int nextId(String table) throws Exception {
        JSONArray rows = server.table(table);
        int id = 0;
        for (int i = 0; i < rows.length(); i++) {
            id = Math.max(id, rows.getJSONObject(i).getInt("id"));
        }
        return id + 1;
    }

    /** The rows of the table whose key holds this value, in table order. */
    private JSONArray rowsWhere(String table, String key, int value) throws Exception {
        JSONArray rows = server.table(table);
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optInt(key) == value) {
                found.put(rows.getJSONObject(i));
            }
        }
        return found;
    }

    /** The row with the request's field as id that belongs to the user; a failure when there is none. */
    private JSONObject owned(String table, StubServer.Request request, String field, JSONObject user, String notFound)
            throws Exception {
        JSONObject row = server.find(table, request.intField(field));
        if (row == null || row.getInt("user_id") != user.getInt("id")) {
            throw new StubServer.Failure(notFound);
        }
        return row;
    }

    /** The value of a field that must not be empty; a failure with this message when it is. */
    private static String required(StubServer.Request request, String field, String message) throws Exception {
        String value = request.field(field);
        if (value == null || value.trim().isEmpty()) {
            throw new StubServer.Failure(message);
        }
        return value;
    }

    private static void removeRow(JSONArray rows, JSONObject row) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return;
            }
        }
    }

    // ---- Addresses ----

    /** address/list (token): the user's addresses and can_add_new while fewer than address_limit. */
    private JSONObject addressList(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray addresses = rowsWhere("addresses", "user_id", user.getInt("id"));
        return StubServer.ok(new JSONObject().put("addresses", addresses)
                .put("can_add_new", addresses.length() < server.data.getInt("address_limit")));
    }

    /** Fills the address fields from the request; the phone, name and address text are required. */
    private void fillAddress(JSONObject address, StubServer.Request request) throws Exception {
        address.put("phone", required(request, "phone", "شماره تلفن را وارد کنید"));
        address.put("name", required(request, "name", "نام گیرنده را وارد کنید"));
        address.put("address", required(request, "address", "آدرس را وارد کنید"));
        JSONObject city = server.find("cities", request.intField("city_id"));
        if (city == null || city.getInt("province_id") != request.intField("province_id")) {
            throw new StubServer.Failure("استان و شهر را انتخاب کنید");
        }
        address.put("province_id", city.getInt("province_id")).put("city_id", city.getInt("id"));
    }

    /** address/create (token, name, phone, province_id, city_id, address): the new address. */
    private JSONObject addressCreate(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        if (rowsWhere("addresses", "user_id", user.getInt("id")).length() >= server.data.getInt("address_limit")) {
            throw new StubServer.Failure("امکان ثبت آدرس جدید وجود ندارد");
        }
        JSONObject address = new JSONObject().put("id", nextId("addresses")).put("user_id", user.getInt("id"));
        fillAddress(address, request);
        server.table("addresses").put(address);
        return StubServer.ok(address);
    }

    /** address/update (token, id, name, phone, province_id, city_id, address): the changed address. */
    private JSONObject addressUpdate(StubServer.Request request) throws Exception {
        JSONObject address = owned("addresses", request, "id", server.requireUser(request), "آدرس مورد نظر یافت نشد");
        fillAddress(address, request);
        return StubServer.ok(address);
    }

    /** address/delete (token, id): removes the user's address. */
    private JSONObject addressDelete(StubServer.Request request) throws Exception {
        JSONObject address = owned("addresses", request, "id", server.requireUser(request), "آدرس مورد نظر یافت نشد");
        removeRow(server.table("addresses"), address);
        return StubServer.ok(true);
    }

    /** province/list: every province. */
    private JSONObject provinceList(StubServer.Request request) throws Exception {
        return StubServer.ok(server.table("provinces"));
    }

    /** city/list (province_id): the province's cities. */
    private JSONObject cityList(StubServer.Request request) throws Exception {
        return StubServer.ok(rowsWhere("cities", "province_id", request.intField("province_id")));
    }
}
