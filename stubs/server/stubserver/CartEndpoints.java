package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

/**
 * The stand-in back end's endpoints for the cart, its history, checkout and the bank payment request, registered by StubServer's constructor.
 * The cart is the user's rows of "cart_items" (added by the order form's endpoint cart/add; price
 * is for all quantity copies, deposit, when present, the share paid now) under the id of
 * the user's row in "carts"; submitting turns it into a record of "cart_history" with that same id,
 * and each of its items into a record of "orders" (an order is one product, as the orders area reads it).
 */
class CartEndpoints {
    /** cart_history.status and orders.status: waiting for the bank payment of what the credit did not cover. */
    static final int AWAITING_PAYMENT = 0;
    /** cart_history.status and orders.status: paid in full. */
    static final int PAID = 1;

    private final StubServer server;

    CartEndpoints(StubServer server) {
        this.server = server;
        server.endpoints.put("cart/count", this::count);
        server.endpoints.put("cart/list", this::list);
        server.endpoints.put("cart/update", this::update);
        server.endpoints.put("cart/remove", this::remove);
        server.endpoints.put("cart/history", this::history);
        server.endpoints.put("cart/details", this::details);
        server.endpoints.put("cart/discount", this::discount);
        server.endpoints.put("cart/send-types", this::sendTypes);
        server.endpoints.put("cart/submit", this::submit);
        server.endpoints.put("cart/payment", this::payment);
        server.endpoints.put("bank/modules", request -> ok(shopRows(request, "bank_modules")));
        server.endpoints.put("bank/accounts", request -> ok(shopRows(request, "banks")));
        server.endpoints.put("offer/submit-order", this::offerSubmitOrder);
    }

    private static JSONObject ok(Object payload) throws Exception {
        return StubServer.ok(payload);
    }

    /** cart/count (token): the number of items in the user's cart. */
    private JSONObject count(StubServer.Request request) throws Exception {
        return ok(userItems(server.requireUser(request)).length());
    }

    /** cart/list (token): {id, offer_id, items} of the user's open cart. */
    private JSONObject list(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray items = new JSONArray();
        JSONArray rows = userItems(user);
        for (int i = 0; i < rows.length(); i++) {
            items.put(itemJson(rows.getJSONObject(i)));
        }
        return ok(new JSONObject().put("id", cartId(user)).put("offer_id", 0).put("items", items));
    }

    /**
     * cart/update (token, item_id, quantity): the item's new quantity (copies of its order); the
     * price, linear in the quantity, keeps its price per copy.
     */
    private JSONObject update(StubServer.Request request) throws Exception {
        JSONObject row = userItem(request);
        int quantity = request.intField("quantity");
        if (quantity < 1) {
            throw new StubServer.Failure("تعداد نمی‌تواند کمتر از یک باشد");
        }
        double unit = row.getDouble("price") / row.getInt("quantity");
        double unitDeposit = deposit(row) / row.getInt("quantity");
        row.put("quantity", quantity).put("price", unit * quantity);
        if (row.has("deposit")) {
            row.put("deposit", unitDeposit * quantity);
        }
        return ok(new JSONObject().put("id", row.getInt("id")).put("quantity", quantity)
                .put("price", row.getDouble("price")).put("deposit", deposit(row)));
    }

    /** cart/remove (token, item_id): the item leaves the cart. */
    private JSONObject remove(StubServer.Request request) throws Exception {
        JSONObject row = userItem(request);
        JSONArray rows = server.table("cart_items");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i) == row) {
                rows.remove(i);
                break;
            }
        }
        return ok(true);
    }

    /** cart/history (token): the user's submitted carts, newest first. */
    private JSONObject history(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray carts = new JSONArray();
        JSONArray orders = server.table("cart_history");
        for (int i = orders.length() - 1; i >= 0; i--) {
            if (orders.getJSONObject(i).getInt("user_id") == user.getInt("id")) {
                carts.put(cartJson(orders.getJSONObject(i)));
            }
        }
        return ok(carts);
    }

    /** cart/details (token, cart_id): one submitted cart of the user. */
    private JSONObject details(StubServer.Request request) throws Exception {
        return ok(cartJson(userOrder(server.requireUser(request), request.intField("cart_id"))));
    }

    /** cart/discount (company_id, code): {code, amount} of a discount code of the shop. */
    private JSONObject discount(StubServer.Request request) throws Exception {
        server.requireUser(request);
        JSONObject code = discountCode(request, request.field("code"));
        return ok(new JSONObject().put("code", code.getString("code")).put("amount", code.getDouble("amount")));
    }

    /** cart/send-types (company_id): the shop's sending types {id, category_id, title, price}. */
    private JSONObject sendTypes(StubServer.Request request) throws Exception {
        return ok(shopRows(request, "send_types"));
    }

    /**
     * cart/submit (token, decide_later, discount_code, send_type_id, address_id): the cart becomes
     * a record of cart_history with the cart's id, and each item an order. The user's credit pays first: code 200 when it covers the
     * payable amount, else 201 and the rest waits for a bank payment. The reply's cart carries in
     * total_price what the credit paid.
     */
    private JSONObject submit(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONArray rows = userItems(user);
        if (rows.length() == 0) {
            throw new StubServer.Failure("سبد خرید شما خالی است");
        }
        boolean decideLater = "true".equals(request.field("decide_later"));
        JSONObject sendType = null;
        JSONObject address = null;
        if (!decideLater) {
            sendType = server.find("send_types", request.intField("send_type_id"));
            if (sendType == null || sendType.getInt("company_id") != user.getInt("company_id")) {
                throw new StubServer.Failure("نوع ارسال انتخاب نشده است");
            }
            address = server.find("addresses", request.intField("address_id"));
            if (address == null || address.getInt("user_id") != user.getInt("id")) {
                throw new StubServer.Failure("آدرس انتخاب نشده است");
            }
        }
        String code = request.field("discount_code");
        double discount = code == null || code.isEmpty() ? 0 : discountCode(request, code).getDouble("amount");

        double price = 0, deposits = 0;
        for (int i = 0; i < rows.length(); i++) {
            price += rows.getJSONObject(i).getDouble("price");
            deposits += deposit(rows.getJSONObject(i));
        }
        double sendPrice = sendType == null ? 0 : sendType.getDouble("price");
        double payable = deposits + sendPrice - discount;
        double credit = user.optDouble("credit", 0);
        double creditPaid = Math.min(credit, payable);
        user.put("credit", credit - creditPaid);

        int id = cartId(user);
        String today = LocalDate.now().toString();
        boolean paid = creditPaid >= payable;
        int orderId = 0;
        for (int i = 0; i < server.table("orders").length(); i++) {
            orderId = Math.max(orderId, server.table("orders").getJSONObject(i).getInt("id"));
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString()).put("name", productName(rows.getJSONObject(i)));
            items.put(new JSONObject(row.toString()).put("order_id", ++orderId));
            // Its order keeps the item in the orders area's shape: options as ids or {id, value}, files and galleries as
            // paths.
            JSONObject chosen = row.getJSONObject("options"), designs = row.optJSONObject("galleries"), paths = row.getJSONObject("files");
            JSONArray options = new JSONArray(), files = new JSONArray(), galleries = new JSONArray();
            for (Iterator<String> keys = chosen.keys(); keys.hasNext(); ) {
                String key = keys.next();
                options.put(chosen.isNull(key) ? (Object) Integer.parseInt(key) : new JSONObject().put("id", Integer.parseInt(key)).put("value", chosen.get(key).toString()));
            }
            for (Iterator<String> keys = paths.keys(); keys.hasNext(); ) {
                files.put(paths.get(keys.next()));
            }
            for (Iterator<String> keys = designs == null ? new JSONObject().keys() : designs.keys(); keys.hasNext(); ) {
                JSONArray design = designs.getJSONArray(keys.next());
                for (int j = 0; j < design.length(); j++) {
                    galleries.put(design.get(j));
                }
            }
            server.table("orders").put(new JSONObject().put("id", orderId).put("user_id", user.getInt("id"))
                    .put("company_id", user.getInt("company_id")).put("code", String.valueOf(1000 + orderId)).put("cart_id", id)
                    .put("items", new JSONArray().put(row.put("options", options).put("files", files).put("galleries", galleries)))
                    .put("status", paid ? PAID : AWAITING_PAYMENT).put("price", row.getDouble("price"))
                    .put("credit_paid", paid ? deposit(row) : 0).put("date", today).put("paid_date", paid ? today : ""));
        }
        JSONObject order = new JSONObject()
                .put("id", id)
                .put("user_id", user.getInt("id"))
                .put("company_id", user.getInt("company_id"))
                .put("code", String.valueOf(1000 + id))
                .put("items", items)
                .put("status", paid ? PAID : AWAITING_PAYMENT)
                .put("total_price", price)
                .put("price", payable)
                .put("credit_paid", creditPaid)
                .put("discount_code", code == null ? "" : code)
                .put("discount_price", discount)
                .put("decide_later", decideLater)
                .put("send_type_id", sendType == null ? 0 : sendType.getInt("id"))
                .put("send_price", sendPrice)
                .put("address_id", address == null ? 0 : address.getInt("id"))
                .put("tracking_code", "")
                .put("offer_id", 0)
                .put("date", today)
                .put("paid_date", paid ? today : "");
        server.table("cart_history").put(order);
        for (int i = server.table("cart_items").length() - 1; i >= 0; i--) {
            if (server.table("cart_items").getJSONObject(i).getInt("user_id") == user.getInt("id")) {
                server.table("cart_items").remove(i);
            }
        }
        JSONArray carts = server.table("carts");
        for (int i = carts.length() - 1; i >= 0; i--) {
            if (carts.getJSONObject(i).getInt("id") == id) {
                carts.remove(i);
            }
        }
        JSONObject cart = cartJson(order).put("total_price", creditPaid);
        return ok(new JSONObject().put("cart", cart)).put("code", order.getInt("status") == PAID ? 200 : 201);
    }

    /**
     * cart/payment (token, bank_id): a payment through that gateway of the rest of the user's last
     * cart that waits for one; the reply is the payment's id, which the gateway link carries.
     */
    private JSONObject payment(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONObject bank = server.find("bank_modules", request.intField("bank_id"));
        if (bank == null || bank.getInt("company_id") != user.getInt("company_id")) {
            throw new StubServer.Failure("درگاه پرداختی انتخاب نشده است.");
        }
        JSONArray orders = server.table("cart_history");
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getInt("user_id") == user.getInt("id") && order.getInt("status") == AWAITING_PAYMENT) {
                JSONArray payments = server.table("payments");
                int id = payments.length() + 1;
                payments.put(new JSONObject().put("id", id).put("user_id", user.getInt("id"))
                        .put("order_id", order.getInt("id")).put("bank_module_id", bank.getInt("id"))
                        .put("amount", order.getDouble("price") - order.getDouble("credit_paid"))
                        .put("status", "pending"));
                return ok(id);
            }
        }
        throw new StubServer.Failure("سفارشی در انتظار پرداخت نیست");
    }

    /** offer/submit-order (token, offer_id): marks the order of the user's cart made from that offer as submitted. */
    private JSONObject offerSubmitOrder(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        int offerId = request.intField("offer_id");
        JSONArray orders = server.table("cart_history");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (offerId > 0 && order.optInt("offer_id") == offerId && order.getInt("user_id") == user.getInt("id")) {
                order.put("offer_submitted", true);
                return ok(true);
            }
        }
        throw new StubServer.Failure("پیشنهاد مورد نظر یافت نشد");
    }

    // ---- Helpers ----

    /** The rows of a table that belong to the request's shop. */
    private JSONArray shopRows(StubServer.Request request, String table) throws Exception {
        return server.rowsWhere(table, "company_id", server.company(request).getInt("id"));
    }

    private JSONArray userItems(JSONObject user) throws Exception {
        return server.rowsWhere("cart_items", "user_id", user.getInt("id"));
    }

    private JSONObject userItem(StubServer.Request request) throws Exception {
        JSONObject user = server.requireUser(request);
        JSONObject row = server.find("cart_items", request.intField("item_id"));
        if (row == null || row.getInt("user_id") != user.getInt("id")) {
            throw new StubServer.Failure("این محصول در سبد خرید شما نیست");
        }
        return row;
    }

    private JSONObject userOrder(JSONObject user, int id) throws Exception {
        JSONObject order = server.find("cart_history", id);
        if (order == null || order.getInt("user_id") != user.getInt("id")) {
            throw new StubServer.Failure("سبد خرید مورد نظر یافت نشد");
        }
        return order;
    }

    private JSONObject discountCode(StubServer.Request request, String code) throws Exception {
        JSONArray codes = shopRows(request, "discount_codes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).getString("code").equals(code)) {
                return codes.getJSONObject(i);
            }
        }
        throw new StubServer.Failure("کد تخفیف معتبر نیست");
    }

    /** The id of the user's open cart, which its order will keep; given on first use. */
    private int cartId(JSONObject user) throws Exception {
        JSONArray carts = server.table("carts");
        for (int i = 0; i < carts.length(); i++) {
            if (carts.getJSONObject(i).getInt("user_id") == user.getInt("id")) {
                return carts.getJSONObject(i).getInt("id");
            }
        }
        int id = 0;
        for (String table : new String[]{"carts", "cart_history"}) {
            for (int i = 0; i < server.table(table).length(); i++) {
                id = Math.max(id, server.table(table).getJSONObject(i).getInt("id"));
            }
        }
        carts.put(new JSONObject().put("id", id + 1).put("user_id", user.getInt("id")));
        return id + 1;
    }

    /** The user's share to pay now: the row's deposit, or its whole price when it has none. */
    private static double deposit(JSONObject row) throws Exception {
        return row.optDouble("deposit", row.getDouble("price"));
    }

    private String productName(JSONObject row) throws Exception {
        JSONObject product = server.find("products", row.getInt("product_id"));
        return product == null ? "" : product.getString("name");
    }

    /** A cart item as model.CartItem reads it; order_id is the item's order, 0 in the open cart. */
    private JSONObject itemJson(JSONObject row) throws Exception {
        return new JSONObject()
                .put("id", row.getInt("id"))
                .put("name", row.has("name") ? row.getString("name") : productName(row))
                .put("quantity", row.getInt("quantity"))
                .put("order", new JSONObject().put("id", row.optInt("order_id")).put("price", row.getDouble("price"))
                        .put("deposit", deposit(row)));
    }

    /** A submitted cart as model.Cart reads it. */
    private JSONObject cartJson(JSONObject order) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < order.getJSONArray("items").length(); i++) {
            items.put(itemJson(order.getJSONArray("items").getJSONObject(i)));
        }
        JSONObject cart = new JSONObject()
                .put("id", order.getInt("id"))
                .put("offer_id", order.optInt("offer_id"))
                .put("code", order.getString("code"))
                .put("date", order.getString("date"))
                .put("paid_date", order.getString("paid_date"))
                .put("status", order.getInt("status"))
                .put("discount_code", order.getString("discount_code"))
                .put("discount_price", order.getDouble("discount_price"))
                .put("final_price", order.getDouble("price"))
                .put("items", items);
        JSONObject sendType = server.find("send_types", order.getInt("send_type_id"));
        if (sendType != null) {
            JSONObject address = server.find("addresses", order.getInt("address_id"));
            JSONObject city = address == null ? null : server.find("cities", address.optInt("city_id"));
            JSONObject province = address == null ? null : server.find("provinces", address.optInt("state_id"));
            cart.put("delivery", new JSONObject()
                    .put("type_name", sendType.getString("title"))
                    .put("price", order.getDouble("send_price"))
                    .put("tracking_code", order.getString("tracking_code"))
                    .put("province", province == null ? "" : province.getString("name"))
                    .put("city", city == null ? "" : city.getString("name"))
                    .put("district", "")
                    .put("street", "")
                    .put("detail", address == null ? "" : address.optString("address")));
        }
        return cart;
    }
}
