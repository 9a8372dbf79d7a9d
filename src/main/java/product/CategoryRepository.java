/*
 * Sends the category id as the form field category_id to the product categories address.
 * BaseModel's list helper turns each object of the reply into its title, so the callback's data is
 * a list of strings.
 */
package product;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;

/**
 * The chain of categories down to a product's category, for the breadcrumb.
 */
public class CategoryRepository extends BaseModel {
    /** data: the titles (List of String) from the top category down to this one. */
    public static void loadCategories(int categoryId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        post(context, ApiUrls.productCategories, values, list(json -> json.getString("title")), callback);
    }
}
