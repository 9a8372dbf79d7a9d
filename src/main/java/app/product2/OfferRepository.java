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

    /** Submits the order of the user's cart made from this price-request offer. */
    public static void submitOrder(int offerId, android.content.Context context, callback.ResponseCallback callback) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("offer_id", offerId);
        post(context, api.ApiUrls.offerSubmitOrder, values, null, callback);
    }

    /** Offers related to one of the user's orders (the shop's other products of its category). */
    public static void loadForOrder(int orderId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        post(context, ApiUrls.orderOffers, values, null, callback);
    }
}
