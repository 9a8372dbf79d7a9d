/*
 * Reads only the "cart" object of the submit reply through Cart.parse. optJSONObject gives null
 * when the key is missing or is not an object, and that null is what reaches Cart.parse.
 */
package app.product2;

import org.json.JSONObject;

import model.Cart;

/**
 * The reply to CartApi.submitCart: the submitted cart, whose totalPrice is what the user's credit
 * paid of it.
 */
public class OrderResult {
    public Cart cart;

    public static OrderResult parse(JSONObject json) {
        OrderResult result = new OrderResult();
        result.cart = Cart.parse(json.optJSONObject("cart"));
        return result;
    }
}
