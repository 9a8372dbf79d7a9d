/*
 * load posts for the register form's extra fields and maps each result item to a FormField.
 */
package app.product2;

import android.content.Context;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * One extra field of the register form (ids 3 to 15; 1 is the email, 2 the mobile) and whether
 * it is required of a plain user and of a partner; the reply's data is a List of them.
 */
public class FormField extends BaseModel {
    public int fieldId;
    public String description;
    public boolean requiredPlain;
    public boolean requiredPartner;

    public static void load(Context context, ResponseCallback callback) {
        post(context, ApiUrls.registerFields, null, list(json -> {
            FormField field = new FormField();
            // id is read with getInt, so an item without one fails the whole response; the other
            // keys fall back to an empty description and not required.
            field.fieldId = json.getInt("id");
            field.description = json.optString("description");
            field.requiredPlain = json.optBoolean("required");
            field.requiredPartner = json.optBoolean("partner_required");
            return field;
        }), callback);
    }
}
