/*
 * Read-only result of a cart item update. parse fills the private fields from the reply, with 0
 * for any missing key, and the getters expose them. id names the cart item that the new quantity,
 * price and deposit belong to.
 */
package model;

import org.json.JSONObject;

/**
 * A cart item's count and prices after Cart.updateItem.
 */
public class CartItemUpdate {
    private int id;
    private int quantity;
    private double price;
    private double deposit;

    public static CartItemUpdate parse(JSONObject json) {
        CartItemUpdate update = new CartItemUpdate();
        update.id = json.optInt("id");
        update.quantity = json.optInt("quantity");
        update.price = json.optDouble("price", 0);
        update.deposit = json.optDouble("deposit", 0);
        return update;
    }

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public double getDeposit() {
        return deposit;
    }
}
