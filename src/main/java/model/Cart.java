/*
 * Models a cart and its server calls. parse turns the reply's JSON into a Cart with its CartItems
 * and an optional Delivery, and absent fields take the org.json defaults of 0 for numbers and ""
 * for strings. Each static method posts to one endpoint with a parser for the result, so the
 * callback finds the parsed value in ApiResponse.data.
 */
package model;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;

/**
 * The user's open cart, or a submitted one (whose id is then its order's id).
 */
public class Cart extends BaseModel {
    public int id;
    /** The price-request offer the cart was made from, 0 for none. */
    public int offerId;
    public List<CartItem> items;
    public String cartCode;
    public String date;
    public String paidDate;
    public int statusId;
    /** "" when no code was used. */
    public String discountCode;
    public double discountPrice;
    public double finalPrice;
    /** In the submit reply (app.product2.OrderResult): what the user's credit paid of the cart. */
    public double totalPrice;
    /** null when the sending is decided later. */
    public Delivery delivery;

    public static class Delivery {
        public String typeName;
        public double price;
        /** "" until the parcel is sent. */
        public String trackingCode;
        public String province;
        public String city;
        public String district;
        public String street;
        public String detail;
    }

    /**
     * Missing keys never throw here: optInt gives 0, optString gives "" and optDouble the given
     * default of 0. A bare {} therefore yields a cart with id 0, no items and no delivery.
     */
    public static Cart parse(JSONObject json) {
        Cart cart = new Cart();
        cart.id = json.optInt("id");
        cart.offerId = json.optInt("offer_id");
        cart.items = new ArrayList<>();
        JSONArray items = json.optJSONArray("items");
        // The null check in the loop condition turns a reply without an items array into an empty
        // list rather than null, so callers can iterate items without checking.
        for (int i = 0; items != null && i < items.length(); i++) {
            cart.items.add(CartItem.parse(items.optJSONObject(i)));
        }
        cart.cartCode = json.optString("code");
        cart.date = json.optString("date");
        cart.paidDate = json.optString("paid_date");
        cart.statusId = json.optInt("status");
        cart.discountCode = json.optString("discount_code");
        cart.discountPrice = json.optDouble("discount_price", 0);
        cart.finalPrice = json.optDouble("final_price", 0);
        cart.totalPrice = json.optDouble("total_price", 0);
        JSONObject delivery = json.optJSONObject("delivery");
        // delivery stays null unless the reply holds a delivery object, so callers must check it
        // before reading the address fields.
        if (delivery != null) {
            cart.delivery = new Delivery();
            cart.delivery.typeName = delivery.optString("type_name");
            cart.delivery.price = delivery.optDouble("price", 0);
            cart.delivery.trackingCode = delivery.optString("tracking_code");
            cart.delivery.province = delivery.optString("province");
            cart.delivery.city = delivery.optString("city");
            cart.delivery.district = delivery.optString("district");
            cart.delivery.street = delivery.optString("street");
            cart.delivery.detail = delivery.optString("detail");
        }
        return cart;
    }

    /** The status's Persian name: 0 awaiting payment, 1 paid. */
    public static String statusName(int statusId) {
        // Only 1 counts as paid; 0 and every other value map to the awaiting-payment name.
        return statusId == 1 ? "پرداخت شده" : "در انتظار پرداخت";
    }

    /** data: the open Cart. */
    public static void fetchCart(Context context, ResponseCallback callback) {
        post(context, ApiUrls.cart, null, result -> parse((JSONObject) result), callback);
    }

    /** data: the item's CartItemUpdate. */
    public static void updateItem(Context context, int itemId, int quantity, ResponseCallback callback) {
        // The quantity is sent as given. The server's reply carries the resulting count and
        // prices, which are read back through CartItemUpdate.
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        values.put("quantity", quantity);
        post(context, ApiUrls.cartUpdate, values, result -> CartItemUpdate.parse((JSONObject) result), callback);
    }

    public static void removeItem(Context context, int itemId, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        // No parser is given for this call's result.
        post(context, ApiUrls.cartRemove, values, null, callback);
    }

    /** data: List of the submitted Carts. */
    public static void fetchHistory(Context context, ResponseCallback callback) {
        // Each history entry is read by the same parse as the open cart, so it gets the same
        // defaults.
        post(context, ApiUrls.cartHistory, null, list(Cart::parse), callback);
    }

    /** data: the submitted Cart. */
    public static void fetchDetails(Context context, int cartId, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("cart_id", cartId);
        post(context, ApiUrls.cartDetails, values, result -> parse((JSONObject) result), callback);
    }
}
