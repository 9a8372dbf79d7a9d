/*
 * Holds one cart line. parse reads it with the org.json defaults, and order is always created: it
 * stays all zeros when the reply has no order object, so callers never need a null check on it.
 */
package model;

import org.json.JSONObject;

/**
 * One product in a cart, with the order it is priced as.
 */
public class CartItem {
    public int id;
    public String name;
    /** The number of copies of the item's order. */
    public int count;
    public Order order;

    /** The item's prices; id is the order the item belongs to once its cart is submitted, else 0. */
    public static class Order {
        public int id;
        /** The price of all count copies. */
        public double price;
        /** The share of price paid now. */
        public double deposit;
    }

    public static CartItem parse(JSONObject json) {
        CartItem item = new CartItem();
        item.id = json.optInt("id");
        item.name = json.optString("name");
        // The JSON key is quantity; it is stored as count.
        item.count = json.optInt("quantity");
        JSONObject order = json.optJSONObject("order");
        item.order = new Order();
        if (order != null) {
            item.order.id = order.optInt("id");
            item.order.price = order.optDouble("price", 0);
            item.order.deposit = order.optDouble("deposit", 0);
        }
        return item;
    }
}
