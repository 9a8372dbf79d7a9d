/*
 * Requests the cart's item count with no values sent. The parser casts the raw result to Integer,
 * so the reply's data must be a whole number for the cast to succeed.
 */
package app.model;

import android.content.Context;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;

/**
 * The toolbar badge's source: how many items the user's cart holds.
 */
public class CartRepository extends BaseModel {
    /** data: the count as an Integer. */
    public static void getCartCount(Context context, ResponseCallback callback) {
        post(context, ApiUrls.cartCount, null, result -> (Integer) result, callback);
    }
}
