/*
 * Holds a list page's id and title. fetchItems asks the server for that page's items by page_id
 * and maps each JSON object to a GridItem.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;
import model.GridItem;

/**
 * A page of the shop that lists items (products) instead of showing HTML: a home tab of type
 * Page.TYPE_LIST. Serializable, as it travels in DynamicListFragment's arguments.
 */
public class DynamicPage extends BaseModel implements Serializable {
    public int id;
    public String title;

    public DynamicPage(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /** data is a List of GridItem, typed as the category grids type products. */
    public static void fetchItems(int pageId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("page_id", pageId);
        post(context, ApiUrls.PAGE_ITEMS, values, list(product -> {
            GridItem item = new GridItem();
            // getInt throws when an item has no id; the other fields fall back to an empty string
            // or zero.
            item.id = product.getInt("id");
            item.title = product.optString("name");
            item.imagePath = product.optString("image_path");
            // A type of 1 is kept as 1; any other value, including a missing type, becomes 3.
            item.type = product.optInt("type") == 1 ? 1 : 3;
            return item;
        }), callback);
    }
}
