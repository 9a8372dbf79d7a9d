/*
 * Parses sending types and fetches the shop's list of them, each entry turned into a SendType by
 * parse.
 */
package app.product2;

import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * One of the shop's ways of sending an order, e.g. express post, within a category (post, courier).
 */
public class SendType extends BaseModel {
    public int id;
    public int categoryId;
    public String title;
    public double price;

    public static SendType parse(JSONObject json) {
        SendType type = new SendType();
        type.id = json.optInt("id");
        type.categoryId = json.optInt("category_id");
        type.title = json.optString("title");
        // Missing fields fall back to 0 or an empty string, so an entry without a price costs 0
        // instead of failing.
        type.price = json.optDouble("price", 0);
        return type;
    }

    /** data: List of SendType. */
    public static void fetchAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.sendTypes, null, list(SendType::parse), callback);
    }
}
