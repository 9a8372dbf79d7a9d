/*
 * Asks the server for the designs of one gallery category, sending its id as category_id and
 * mapping each element of the reply's list to a GalleryItem.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * The designs of a gallery category.
 */
public class GalleryRepository extends BaseModel {
    /** data: List of GalleryItem. */
    public static void loadItems(int categoryId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        post(context, ApiUrls.galleryItems, values, list(GalleryItem::parse), callback);
    }
}
