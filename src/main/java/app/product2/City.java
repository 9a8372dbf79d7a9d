/*
 * load posts a province id and builds a City from each item of the result array.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * A city of a province; the reply's data is a List of the province's cities.
 */
public class City extends BaseModel {
    public int id;
    public String name;

    public static void load(int provinceId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("province_id", provinceId);
        post(context, ApiUrls.cities, values, list(json -> {
            City city = new City();
            // getInt and getString throw on a missing key, so one incomplete item fails the whole
            // list instead of giving a City with defaults.
            city.id = json.getInt("id");
            city.name = json.getString("name");
            return city;
        }), callback);
    }
}
