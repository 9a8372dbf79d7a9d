/*
 * Groups several per-user server calls that are all built the same way. Each sends its request
 * values (an offer, order, price-request or ticket id, or none) to BaseModel.post with one
 * endpoint and either a parser or null. Only getRelated and fetchAll map the reply's items; the
 * other calls pass no parser. The class also serves as the notification item itself, with title,
 * message and date filled by fetchAll's parser.
 */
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
    public static void submitOrder(int offerId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("offer_id", offerId);
        // Sends only the offer id under offer_id. No parser is passed, so nothing here maps the
        // reply.
        post(context, ApiUrls.offerSubmitOrder, values, null, callback);
    }

    /** Offers related to one of the user's orders (the shop's other products of its category). */
    public static void loadForOrder(int orderId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        // The order id goes under order_id, and with a null parser the offers are not turned into
        // objects here.
        post(context, ApiUrls.orderOffers, values, null, callback);
    }

    /** The offers among a price request's replies: ApiResponse.data is a List of AskPriceReply. */
    public static void getRelated(int askPriceId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("id", askPriceId);
        // The price request's id goes under the plain key "id", unlike the named keys of the other
        // calls. Each reply item becomes an AskPriceReply.
        post(context, ApiUrls.askPriceOffers, values, list(AskPriceReply::parse), callback);
    }

    /** Marks the ticket's replies as read by the user. */
    public static void markTicketRead(int ticketId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("ticket_id", ticketId);
        post(context, ApiUrls.ticketRead, values, null, callback);
    }

    /** A notification of the user, as the items of fetchAll's list. */
    public String title;
    public String message;
    public String date;

    /** The logged-in user's notifications, newest first; data is a List of OfferRepository. */
    public static void fetchAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.NOTIFICATIONS, null, list(item -> {
            OfferRepository offer = new OfferRepository();
            // optString gives an empty string, not an exception, for a notification missing one of
            // these keys, so an incomplete item still parses.
            offer.title = item.optString("title");
            offer.message = item.optString("message");
            offer.date = item.optString("date");
            return offer;
        }), callback);
    }

    /** Deletes all of the user's notifications. */
    public static void deleteAll(Context context, ResponseCallback callback) {
        // Sends no values and no parser, like fetchAll and getNotificationCount: the request never
        // names the user.
        post(context, ApiUrls.NOTIFICATIONS_DELETE, null, null, callback);
    }

    /** data is the number (Integer) of the user's notifications. */
    public static void getNotificationCount(Context context, ResponseCallback callback) {
        // No parser maps the reply, so the count is the reply's data itself.
        post(context, ApiUrls.NOTIFICATION_COUNT, null, null, callback);
    }
}
