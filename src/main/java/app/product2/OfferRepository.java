package app.product2;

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
}
