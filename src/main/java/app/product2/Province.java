/*
 * Loads the provinces: posts with no values and parses each entry into an id and a name.
 */
package app.product2;

import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * A province (state) of the country; the reply's data is a List of them.
 */
public class Province extends BaseModel {
    public int id;
    public String name;

    public static void load(Context context, ResponseCallback callback) {
        post(context, ApiUrls.provinces, null, list(json -> {
            Province province = new Province();
            // Strict getters here, unlike the opt ones elsewhere: an entry missing id or name
            // throws JSONException.
            province.id = json.getInt("id");
            province.name = json.getString("name");
            return province;
        }), callback);
    }
}
