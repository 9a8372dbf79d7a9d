package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

/**
 * The stand-in back end's endpoints for orders, their details and sending them, registered by StubServer's constructor.
 * Orders are the records of "orders" (submitted carts; status 0 awaiting payment, 1 paid, 2 printing, 3 canceled,
 * 4 ready to send; paid_date set once paid, which is when the order has a bill). Sending ready orders makes a record of
 * "sendings" (status 1 being sent, 2 sent; paid once its cost is paid) and, when it costs something, a pending record of
 * "send_payments" that the bank gateway (outside) settles.
 */
class OrderEndpoints {
    private static final String[] ORDER_STATUS = {"در انتظار پرداخت", "در انتظار بررسی", "در حال چاپ", "لغو شده", "آماده ارسال"};
    private static final int CANCELED = 3;
    private static final int READY = 4;
    private static final String[] SENDING_STATUS = {"", "در حال ارسال", "ارسال شده"};

    private final StubServer server;

    OrderEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("order/list", this::list);
        server.endpoints.put("order/detail", r -> ok(orderJson(userOrder(r, r.intField("order_id")))));
        server.endpoints.put("order/cancel", this::cancel);
        server.endpoints.put("order/offers", this::offers);
        server.endpoints.put("order/states", this::states);
        server.endpoints.put("order/sending-orders", this::sendingOrders);
        server.endpoints.put("order/ready", this::ready);
        server.endpoints.put("order/send-checkout", this::checkout);
        server.endpoints.put("order/send", this::send);
        server.endpoints.put("order/send-payment", this::sendPayment);
    }

    private static JSONObject ok(Object payload) throws Exception {
        return StubServer.ok(payload);
    }

    /** order/list (token, filter): the user's orders, newest first; filter "bill" keeps the paid ones. */
    private JSONObject list(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        boolean bills = "bill".equals(request.field("filter"));
        JSONArray result = new JSONArray();
        JSONArray orders = server.table("orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getInt("user_id") == user.getInt("id") && (!bills || !order.optString("paid_date").isEmpty())) {
                result.put(orderJson(order));
            }
        }
        return ok(result);
    }

    /** order/cancel (token, order_id): cancels an order not yet printing; what it paid goes back to the credit. */
    private JSONObject cancel(StubServer.Request request) throws Exception {
        JSONObject order = userOrder(request, request.intField("order_id"));
        if (!cancelable(order)) {
            throw new StubServer.Failure("این سفارش قابل لغو نیست");
        }
        JSONObject user = server.requireUser(request);
        user.put("credit", user.optDouble("credit", 0) + order.optDouble("credit_paid", 0));
        order.put("status", CANCELED).put("credit_paid", 0);
        return ok(true);
    }

    /** order/offers (token, order_id): the shop's other products of the order's product category. */
    private JSONObject offers(StubServer.Request request) throws Exception {
        JSONObject product = product(userOrder(request, request.intField("order_id")));
        JSONArray result = new JSONArray();
        JSONArray products = server.table("products");
        for (int i = 0; product != null && i < products.length(); i++) {
            JSONObject other = products.getJSONObject(i);
            if (other.getInt("category_id") == product.getInt("category_id") && other.getInt("id") != product.getInt("id")) {
                result.put(server.productJson(other));
            }
        }
        return ok(result);
    }

    /** order/states (token, status): the user's sendings in that state (1 being sent, 2 sent). */
    private JSONObject states(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray result = new JSONArray();
        JSONArray sendings = server.table("sendings");
        for (int i = sendings.length() - 1; i >= 0; i--) {
            JSONObject sending = sendings.getJSONObject(i);
            if (sending.getInt("user_id") == user.getInt("id") && sending.getInt("status") == request.intField("status")) {
                JSONObject sendType = server.find("send_types", sending.getInt("send_type_id"));
                result.put(new JSONObject().put("id", sending.getInt("id")).put("code", sending.getString("code"))
                        .put("title", (sendType == null ? "" : sendType.getString("title") + " - ")
                                + sending.getJSONArray("orders").length() + " سفارش")
                        .put("date", sending.getString("date")).put("price", sending.getDouble("price"))
                        .put("status", sending.getInt("status"))
                        .put("status_title", sending.getBoolean("paid") ? SENDING_STATUS[sending.getInt("status")] : "در انتظار پرداخت هزینه ارسال"));
            }
        }
        return ok(result);
    }

    /** order/sending-orders (token, id): the orders of one of the user's sendings. */
    private JSONObject sendingOrders(StubServer.Request request) throws Exception {
        JSONObject sending = server.find("sendings", request.intField("id"));
        if (sending == null || sending.getInt("user_id") != server.requireUser(request).getInt("id")) {
            throw new StubServer.Failure("ارسال مورد نظر یافت نشد");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < sending.getJSONArray("orders").length(); i++) {
            result.put(orderJson(userOrder(request, sending.getJSONArray("orders").getInt(i))));
        }
        return ok(result);
    }

    /** order/ready (token): the user's orders ready to send and not in a sending yet. */
    private JSONObject ready(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray result = new JSONArray();
        JSONArray orders = server.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getInt("user_id") == user.getInt("id") && isReady(order)) {
                result.put(orderJson(order));
            }
        }
        return ok(result);
    }

    /** order/send-checkout (token): the user's addresses and the shop's sending types to choose from. */
    private JSONObject checkout(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray addresses = new JSONArray();
        JSONArray sendTypes = new JSONArray();
        JSONArray rows = server.data.optJSONArray("addresses");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("user_id") == user.getInt("id")) {
                addresses.put(new JSONObject().put("id", rows.getJSONObject(i).getInt("id")).put("title", rows.getJSONObject(i).getString("address")));
            }
        }
        rows = server.data.optJSONArray("send_types");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("company_id") == user.getInt("company_id")) {
                sendTypes.put(rows.getJSONObject(i));
            }
        }
        return ok(new JSONObject().put("addresses", addresses).put("send_types", sendTypes));
    }

    /**
     * order/send (token, address_id, send_type_id, orders = {"order id": checked, ...}): the checked ready orders go
     * into a new sending. Code 200 when it costs nothing; else 201 with {id, banks} of its pending payment.
     */
    private JSONObject send(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONObject address = server.find("addresses", request.intField("address_id"));
        if (address == null || address.getInt("user_id") != user.getInt("id")) {
            throw new StubServer.Failure("آدرس انتخاب نشده است");
        }
        JSONObject sendType = server.find("send_types", request.intField("send_type_id"));
        if (sendType == null || sendType.getInt("company_id") != user.getInt("company_id")) {
            throw new StubServer.Failure("نوع ارسال انتخاب نشده است");
        }
        JSONObject checked = new JSONObject(request.field("orders"));
        JSONArray ids = new JSONArray();
        for (Iterator<String> keys = checked.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (checked.getBoolean(key)) {
                JSONObject order = userOrder(request, Integer.parseInt(key));
                if (!isReady(order)) {
                    throw new StubServer.Failure("سفارش " + order.getString("code") + " آماده ارسال نیست");
                }
                ids.put(order.getInt("id"));
            }
        }
        if (ids.length() == 0) {
            throw new StubServer.Failure("هیچ سفارشی انتخاب نشده است");
        }
        JSONArray sendings = server.table("sendings");
        int id = sendings.length() + 1;
        double price = sendType.getDouble("price");
        sendings.put(new JSONObject().put("id", id).put("user_id", user.getInt("id")).put("company_id", user.getInt("company_id"))
                .put("code", String.valueOf(5000 + id)).put("orders", ids).put("address_id", address.getInt("id"))
                .put("send_type_id", sendType.getInt("id")).put("price", price).put("status", 1).put("paid", price == 0)
                .put("date", LocalDate.now().toString()));
        for (int i = 0; i < ids.length(); i++) {
            server.find("orders", ids.getInt(i)).put("sending_id", id);
        }
        if (price == 0) {
            return ok(id).put("code", 200);
        }
        JSONArray payments = server.table("send_payments");
        int paymentId = payments.length() + 1;
        payments.put(new JSONObject().put("id", paymentId).put("sending_id", id).put("amount", price).put("status", "pending"));
        JSONArray banks = new JSONArray();
        JSONArray modules = server.table("bank_modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i);
            if (module.getInt("company_id") == user.getInt("company_id")) {
                banks.put(module.optString("name").isEmpty() ? module.getString("code") : module.getString("name"));
            }
        }
        return ok(new JSONObject().put("id", paymentId).put("banks", banks)).put("code", 201);
    }

    /** order/send-payment (token, payment_id, bank_id): the gateway chosen for a sending's payment; the reply is the id the gateway link carries. */
    private JSONObject sendPayment(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONObject payment = server.find("send_payments", request.intField("payment_id"));
        if (payment == null || server.find("sendings", payment.getInt("sending_id")).getInt("user_id") != user.getInt("id")) {
            throw new StubServer.Failure("پرداخت مورد نظر یافت نشد");
        }
        JSONObject bank = server.find("bank_modules", request.intField("bank_id"));
        if (bank == null || bank.getInt("company_id") != user.getInt("company_id")) {
            throw new StubServer.Failure("درگاه پرداختی انتخاب نشده است.");
        }
        payment.put("bank_module_id", bank.getInt("id"));
        return ok(payment.getInt("id"));
    }

    // ---- Helpers ----

    /** The request user's order with this id; a failure reply when there is none. */
    private JSONObject userOrder(StubServer.Request request, int id) throws Exception {
        JSONObject order = server.find("orders", id);
        if (order == null || order.getInt("user_id") != server.requireUser(request).getInt("id")) {
            throw new StubServer.Failure("سفارش مورد نظر یافت نشد");
        }
        return order;
    }

    private static boolean cancelable(JSONObject order) throws Exception {
        return order.getInt("status") <= 1;
    }

    private static boolean isReady(JSONObject order) throws Exception {
        return order.getInt("status") == READY && order.optInt("sending_id") == 0;
    }

    /** The product of the order's first item, or null. */
    private JSONObject product(JSONObject order) throws Exception {
        JSONArray items = order.getJSONArray("items");
        return items.length() == 0 ? null : server.find("products", items.getJSONObject(0).getInt("product_id"));
    }

    /** The order in the shape Order.parse reads. */
    private JSONObject orderJson(JSONObject order) throws Exception {
        JSONObject user = server.find("users", order.getInt("user_id"));
        JSONArray items = new JSONArray();
        JSONArray files = new JSONArray();
        JSONArray rows = order.getJSONArray("items");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject product = server.productJson(server.find("products", row.getInt("product_id")));
            JSONArray options = new JSONArray();
            JSONArray chosen = row.optJSONArray("options");
            for (int j = 0; chosen != null && j < chosen.length(); j++) {
                // An option is its id, or {id, value} when the customer gave it a value (a number, or files as JSON).
                JSONObject given = chosen.optJSONObject(j);
                JSONObject option = option(product, given == null ? chosen.getInt(j) : given.getInt("id"));
                options.put(new JSONObject().put("option_id", option.getInt("id"))
                        .put("title", groupName(product, option)).put("type", option.getInt("type"))
                        .put("value", given == null ? option.getString("title") : given.getString("value")));
            }
            JSONArray itemFiles = row.optJSONArray("files");
            for (int j = 0; itemFiles != null && j < itemFiles.length(); j++) {
                files.put(itemFiles.get(j));
            }
            items.put(new JSONObject().put("product_name", row.optString("name", product.getString("name")))
                    .put("count", row.getInt("count")).put("unit", product.getString("unit"))
                    .put("width", row.optDouble("width", product.getDouble("fixed_width")))
                    .put("height", row.optDouble("height", product.getDouble("fixed_length")))
                    .put("description", row.optString("description")).put("options", options)
                    .put("galleries", row.optJSONArray("galleries") == null ? new JSONArray() : row.getJSONArray("galleries")));
        }
        JSONObject product = product(order);
        JSONArray groups = new JSONArray();
        JSONObject productOptions = product == null ? new JSONObject() : server.productJson(product).getJSONObject("options");
        for (Iterator<String> keys = productOptions.keys(); keys.hasNext(); ) {
            JSONArray group = productOptions.getJSONArray(keys.next());
            JSONArray options = new JSONArray();
            for (int j = 0; j < group.length(); j++) {
                options.put(new JSONObject().put("id", group.getJSONObject(j).getInt("id")).put("hidden", group.getJSONObject(j).optBoolean("hidden")));
            }
            groups.put(new JSONObject().put("options", options));
        }
        int status = order.getInt("status");
        boolean paid = !order.optString("paid_date").isEmpty();
        return new JSONObject().put("id", order.getInt("id")).put("code", order.getString("code"))
                .put("title", order.optString("title", items.length() == 0 ? "" : items.getJSONObject(0).getString("product_name")))
                .put("date", order.getString("date")).put("delivery_date", order.optString("delivery_date"))
                .put("mobile", user.getString("mobile")).put("username", user.getString("name"))
                .put("status", status).put("status_title", ORDER_STATUS[status])
                .put("price", order.getDouble("price")).put("total_paid", paid ? order.getDouble("price") : order.optDouble("credit_paid", 0))
                .put("edition", order.optInt("edition", 1)).put("cancelable", cancelable(order))
                .put("files", files).put("items", items).put("product", new JSONObject().put("option_groups", groups));
    }

    /** The product's option with this id. */
    private static JSONObject option(JSONObject product, int id) throws Exception {
        JSONObject groups = product.getJSONObject("options");
        for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
            JSONArray group = groups.getJSONArray(keys.next());
            for (int i = 0; i < group.length(); i++) {
                if (group.getJSONObject(i).getInt("id") == id) {
                    return group.getJSONObject(i);
                }
            }
        }
        throw new StubServer.Failure("گزینه سفارش یافت نشد");
    }

    /** The name of the option's group, which its first option carries. */
    private static String groupName(JSONObject product, JSONObject option) throws Exception {
        return product.getJSONObject("options").getJSONArray(String.valueOf(option.getInt("group_id")))
                .getJSONObject(0).getString("group_name");
    }
}
