package app.product2;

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

    /** A notification of the user, as the items of fetchAll's list. */
    public String title;
    public String message;
    public String date;

    /** The logged-in user's notifications, newest first; data is a List of OfferRepository. */
    public static void fetchAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.NOTIFICATIONS, null, list(item -> {
            OfferRepository offer = new OfferRepository();
            offer.title = item.optString("title");
            offer.message = item.optString("message");
            offer.date = item.optString("date");
            return offer;
        }), callback);
    }

    /** Deletes all of the user's notifications. */
    public static void deleteAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.NOTIFICATIONS_DELETE, null, null, callback);
    }

    /** data is the number (Integer) of the user's notifications. */
    public static void getNotificationCount(Context context, ResponseCallback callback) {
        post(context, ApiUrls.NOTIFICATION_COUNT, null, null, callback);
    }
}
