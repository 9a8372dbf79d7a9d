/*
 * Holds the gallery-step call: it posts the product id to the banner galleries endpoint and parses
 * every entry of the reply with Gallery.parse into a list handed to the callback.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * The server calls of the product wizard's gallery step.
 */
public class ProductService extends BaseModel {

    /** The product's galleries; data is a List of Gallery. */
    public static void loadGallery(int productId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        post(context, ApiUrls.bannerGalleries, values, list(Gallery::parse), callback);
    }
}
