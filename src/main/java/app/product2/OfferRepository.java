package app.product2;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * The user's notifications, offers and other per-user lists that several screens read from the
 * server.
 */
public class OfferRepository extends BaseModel {
    /** Offers related to one of the user's orders (the shop's other products of its category). */
    public static void loadForOrder(int orderId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        post(context, ApiUrls.orderOffers, values, null, callback);
    }
}
