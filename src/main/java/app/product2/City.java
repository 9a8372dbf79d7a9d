package app.product2;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * A city of one province, for the address form's second spinner.
 */
public class City extends BaseModel {
    public int id;
    public String name;

    public static City parse(JSONObject json) {
        City city = new City();
        city.id = json.optInt("id");
        city.name = json.optString("name");
        return city;
    }

    /** The province's cities: ApiResponse.data is a List of City. */
    public static void loadCities(int provinceId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("province_id", provinceId);
        post(context, ApiUrls.cityList, values, list(City::parse), callback);
    }
}
