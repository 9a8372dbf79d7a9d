/*
 * Loads the orders of one sending, parsed with Order.parse, and the addresses and sending types
 * offered at checkout, whose reply gets no parser.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/** Calls about sending orders that are not about one order. */
public class OrderRepository extends BaseModel {
    /** The orders of one of the user's sendings; data is a List of Order. */
    public static void loadOrders(int sendingId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        // The sending's id goes under the plain key "id", not sending_id.
        values.put("id", sendingId);
        post(context, ApiUrls.sendingOrders, values, list(Order::parse), callback);
    }

    /**
     * What orders can be sent with: data is the JSONObject {addresses: [{id, title}],
     * send_types: [{id, title, price}]}.
     */
    public static void loadCheckout(Context context, ResponseCallback callback) {
        post(context, ApiUrls.sendCheckout, null, null, callback);
    }
}
