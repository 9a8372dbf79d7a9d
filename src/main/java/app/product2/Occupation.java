/*
 * Loads the occupations with no request values and maps each element of the reply's list to an id
 * and a name.
 */
package app.product2;

import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * An occupation a registering user may choose; the reply's data is a List of them.
 */
public class Occupation extends BaseModel {
    public int id;
    public String name;

    public static void load(Context context, ResponseCallback callback) {
        post(context, ApiUrls.occupations, null, list(json -> {
            Occupation occupation = new Occupation();
            // getInt and getString throw when a key is missing, unlike the opt getters, so an
            // element without id or name makes its own parsing throw.
            occupation.id = json.getInt("id");
            occupation.name = json.getString("name");
            return occupation;
        }), callback);
    }
}
