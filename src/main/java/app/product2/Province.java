package app.product2;

import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * A province of the address form's first spinner.
 */
public class Province extends BaseModel {
    public int id;
    public String name;

    public static Province parse(JSONObject json) {
        Province province = new Province();
        province.id = json.optInt("id");
        province.name = json.optString("name");
        return province;
    }

    /** All provinces: ApiResponse.data is a List of Province. */
    public static void loadProvinces(Context context, ResponseCallback callback) {
        post(context, ApiUrls.provinceList, null, list(Province::parse), callback);
    }
}
