package app.product2;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * An order of a product: its price from the server and adding it to the cart.
 */
public class Order extends BaseModel {
    /** The order form's choices: count (or count item id), sides, quantity, options, files, galleries. */
    private static ContentValues orderValues(Product product, int countId, double width, double height) {
        ContentValues values = new ContentValues();
        values.put("product_id", product.id);
        values.put("count", countId);
        values.put("width", width);
        values.put("height", height);
        values.put("quantity", product.checkOrderSize && product.maxCount > 0 ? product.maxCount : 1);
        values.put("size_factor", product.priceMultiplier);
        JSONObject options = new JSONObject();
        JSONObject files = new JSONObject();
        JSONObject galleries = new JSONObject();
        try {
            if (product.options != null) {
                for (OptionGroup group : product.options) {
                    for (Option option : group.options) {
                        if (option.selected) {
                            options.put(String.valueOf(option.id), JSONObject.wrap(option.value));
                        }
                    }
                }
            }
            if (product.files != null) {
                for (ProductFile file : product.files) {
                    if (file.uploadedFile != null) {
                        files.put(String.valueOf(file.id), file.uploadedFile.path);
                    }
                }
            }
            if (product.galleries != null) {
                for (ProductGallery gallery : product.galleries) {
                    JSONArray paths = new JSONArray();
                    for (GalleryItem item : gallery.images) {
                        paths.put(item.path);
                    }
                    galleries.put(String.valueOf(gallery.id), paths);
                }
            }
        } catch (Exception e) {
            // Only put with a null key throws, and ids are never null.
        }
        values.put("options", options.toString());
        values.put("files", files.toString());
        values.put("galleries", galleries.toString());
        return values;
    }

    /** Adds the order to the user's cart; data: the new cart item's id. */
    public static void submit(Product product, String title, String description, boolean titleDisable, int countId,
                              double width, double height, Context context, ResponseCallback callback) {
        ContentValues values = orderValues(product, countId, width, height);
        values.put("title", titleDisable ? "" : title);
        values.put("description", description);
        post(context, ApiUrls.cartAdd, values, null, callback);
    }

    /** The server's price of the order; data: Double. */
    public static void requestPrice(Product product, int countId, double width, double height, Context context,
                                    ResponseCallback callback) {
        post(context, ApiUrls.productPrice, orderValues(product, countId, width, height),
                result -> ((Number) result).doubleValue(), callback);
    }
}
