/*
 * Maps the server's order JSON into an Order with its items, files and the product's option
 * groups, and wraps the order endpoints of BaseModel.post. Each call fills ContentValues and gives
 * post a parser that turns the reply's data into Orders, a PaymentInfo or a Double. orderValues
 * turns the Product being ordered into the request that submit and requestPrice share: the chosen
 * count and size, a quantity, and JSON texts for the selected options, uploaded files and gallery
 * designs. listUpToDate is one static flag shared by every reader.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseBooleanArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiUrls;
import callback.ResponseCallback;
import product2.PaymentInfo;

/**
 * One of the user's orders as the server sends it, and the order calls: list, detail, sendings by
 * state, ready orders and sending them. A sending is listed in the same shape (its code, title,
 * date, cost and state).
 */
public class Order extends BaseModel {
    /** Cleared when an order changes (canceled), so an order list shown before is stale. */
    public static boolean listUpToDate = true;

    public int id;
    public String code;
    public String title;
    public String date;
    public String deliveryDate;
    public String mobile;
    public String username;
    public int status;
    public String statusTitle;
    public double price;
    public double totalPaid;
    public int edition;
    public boolean cancelable;
    /** Stored paths of the order's files. */
    public List<String> files = new ArrayList<>();
    public List<OrderItem> items = new ArrayList<>();
    /** The option groups of the ordered product, which tell which options are hidden. */
    public ProductOptions product = new ProductOptions();

    /** The part of the ordered product that the order's screen reads. */
    public static class ProductOptions {
        public List<OptionGroup> optionGroups = new ArrayList<>();
    }

    /**
     * Only id is required, since getInt throws without it. Every other field uses an opt getter
     * with a default: price and totalPaid fall back to 0, edition to 1, and strings to empty.
     */
    public static Order parse(JSONObject json) throws Exception {
        Order order = new Order();
        order.id = json.getInt("id");
        order.code = json.optString("code");
        order.title = json.optString("title");
        order.date = json.optString("date");
        order.deliveryDate = json.optString("delivery_date");
        order.mobile = json.optString("mobile");
        order.username = json.optString("username");
        order.status = json.optInt("status");
        order.statusTitle = json.optString("status_title");
        order.price = json.optDouble("price", 0);
        order.totalPaid = json.optDouble("total_paid", 0);
        order.edition = json.optInt("edition", 1);
        order.cancelable = json.optBoolean("cancelable");
        JSONArray files = json.optJSONArray("files");
        // The null check sits in the loop condition, so a missing files, items or option_groups
        // array leaves its list empty rather than failing.
        for (int i = 0; files != null && i < files.length(); i++) {
            order.files.add(files.getString(i));
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            order.items.add(OrderItem.parse(items.getJSONObject(i)));
        }
        JSONObject product = json.optJSONObject("product");
        // Reads option_groups from inside the nested product object. With no product object at
        // all, the groups list stays empty.
        JSONArray groups = product == null ? null : product.optJSONArray("option_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            order.product.optionGroups.add(OptionGroup.parse(groups.getJSONObject(i)));
        }
        return order;
    }

    /** One order of the user; data is the Order. */
    public static void getOrder(int orderId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        // The reply's data is cast to a JSONObject and parsed as one Order, so data of another
        // shape makes the cast throw.
        post(context, ApiUrls.orderDetail, values, result -> parse((JSONObject) result), callback);
    }

    /**
     * The user's orders, newest first; filter "" gives all, "bill" those with a bill. refresh is
     * what the callers ask for: the list always comes from the server.
     */
    public static void getOrders(String filter, Context context, ResponseCallback callback, boolean refresh) {
        ContentValues values = new ContentValues();
        values.put("filter", filter);
        post(context, ApiUrls.orderList, values, list(Order::parse), callback);
    }

    /** The user's sendings in a state (1 being sent, 2 sent), each as an Order. */
    public static void getOrdersByStatus(int status, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        post(context, ApiUrls.orderStates, values, list(Order::parse), callback);
    }

    /** The user's orders that are ready and not sent yet. */
    public static void getReadyOrders(Context context, ResponseCallback callback) {
        post(context, ApiUrls.readyOrders, null, list(Order::parse), callback);
    }

    /**
     * Sends the orders checked in checked (order id to checked) to the address with the sending
     * type. Code 200: sent; otherwise data is the PaymentInfo of the sending's cost.
     */
    public static void sendOrders(int addressId, int sendTypeId, SparseBooleanArray checked, Context context, ResponseCallback callback) {
        // Turns the sparse array into a map keyed by the order id's text and keeps unchecked
        // entries as false. For example, {12: true, 15: false} becomes the JSON text
        // {"12":true,"15":false}, sent under "orders".
        Map<String, Boolean> orders = new HashMap<>();
        for (int i = 0; i < checked.size(); i++) {
            orders.put(String.valueOf(checked.keyAt(i)), checked.valueAt(i));
        }
        ContentValues values = new ContentValues();
        values.put("address_id", addressId);
        values.put("send_type_id", sendTypeId);
        values.put("orders", new JSONObject(orders).toString());
        // A JSONObject reply is read as the PaymentInfo of the sending's cost; any other data
        // passes on unchanged.
        post(context, ApiUrls.sendOrders, values,
                result -> result instanceof JSONObject ? PaymentInfo.parse((JSONObject) result) : result, callback);
    }

    /** The order form's choices: count (or count item id), sides, quantity, options, files, galleries. */
    private static ContentValues orderValues(Product product, int countId, double width, double height) {
        ContentValues values = new ContentValues();
        values.put("product_id", product.id);
        values.put("count", countId);
        values.put("width", width);
        values.put("height", height);
        // The quantity is maxCount only when checkOrderSize is on and maxCount is above 0. With
        // checkOrderSize and maxCount 500 it sends 500; with maxCount 0 it sends 1; without
        // checkOrderSize it always sends 1.
        values.put("quantity", product.checkOrderSize && product.maxCount > 0 ? product.maxCount : 1);
        values.put("size_factor", product.priceMultiplier);
        JSONObject options = new JSONObject();
        JSONObject files = new JSONObject();
        JSONObject galleries = new JSONObject();
        try {
            // Only selected options go in, keyed by option id with their value wrapped as JSON, so
            // an option set to 0 through updateValue is left out.
            if (product.options != null) {
                for (OptionGroup group : product.options) {
                    for (Option option : group.options) {
                        if (option.selected) {
                            options.put(String.valueOf(option.id), JSONObject.wrap(option.value));
                        }
                    }
                }
            }
            if (product.files != null) {
                for (ProductFile file : product.files) {
                    // Files not uploaded yet are skipped, so files holds only pairs of file id and
                    // stored path.
                    if (file.uploadedFile != null) {
                        files.put(String.valueOf(file.id), file.uploadedFile.path);
                    }
                }
            }
            if (product.galleries != null) {
                for (ProductGallery gallery : product.galleries) {
                    // Every gallery gets an entry even when no design was chosen, in which case
                    // its array stays empty, as in {"7":[]}.
                    JSONArray paths = new JSONArray();
                    for (GalleryItem item : gallery.images) {
                        paths.put(item.path);
                    }
                    galleries.put(String.valueOf(gallery.id), paths);
                }
            }
        } catch (Exception e) {
            // Only put with a null key throws, and ids are never null.
        }
        // The three maps are sent as JSON text in single form fields, since ContentValues holds
        // only plain values.
        values.put("options", options.toString());
        values.put("files", files.toString());
        values.put("galleries", galleries.toString());
        return values;
    }

    /** Adds the order to the user's cart; data: the new cart item's id. */
    public static void submit(Product product, String title, String description, boolean titleDisable, int countId,
                              double width, double height, Context context, ResponseCallback callback) {
        ContentValues values = orderValues(product, countId, width, height);
        // With titleDisable set, the title is sent as an empty string whatever the caller passed.
        values.put("title", titleDisable ? "" : title);
        values.put("description", description);
        post(context, ApiUrls.cartAdd, values, null, callback);
    }

    /** The server's price of the order; data: Double. */
    public static void requestPrice(Product product, int countId, double width, double height, Context context,
                                    ResponseCallback callback) {
        // Sends the same values as submit, without title and description. The reply's data must be
        // a Number, which the parser widens to double.
        post(context, ApiUrls.productPrice, orderValues(product, countId, width, height),
                result -> ((Number) result).doubleValue(), callback);
    }
}
