/*
 * Describes a price-request form and loads it from the server. loadAll posts to the forms list and
 * parses each entry with parse, while load posts one form id and parses the single object, groups
 * included; both hand the result to the callback through post.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * A shop's form for a price request: its title, whether the title field is hidden and the free
 * text required, and the option groups to fill.
 */
public class PriceRequestForm extends BaseModel {
    public int id;
    public String title;
    public boolean titleHidden;
    public boolean contentRequired;
    public List<OptionGroupInfo> groups = new ArrayList<>();

    public static PriceRequestForm parse(JSONObject json) throws Exception {
        PriceRequestForm form = new PriceRequestForm();
        // Every field uses an opt getter, so a missing key gives 0, an empty string or false
        // instead of throwing.
        form.id = json.optInt("id");
        form.title = json.optString("title");
        form.titleHidden = json.optBoolean("title_hidden");
        form.contentRequired = json.optBoolean("content_required");
        // Without a groups key the form keeps its empty list and never holds null; a groups value
        // that isn't an array makes getJSONArray throw.
        if (json.has("groups")) {
            form.groups = (List<OptionGroupInfo>) list(OptionGroupInfo::parse).parse(json.getJSONArray("groups"));
        }
        return form;
    }

    /** The shop's forms: ApiResponse.data is a List of PriceRequestForm. */
    public static void loadAll(Context context, ResponseCallback callback) {
        post(context, ApiUrls.askPriceForms, null, list(PriceRequestForm::parse), callback);
    }

    /** One form with its groups: ApiResponse.data is a PriceRequestForm. */
    public static void load(int formId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("form_id", formId);
        post(context, ApiUrls.askPriceForm, values, result -> parse((JSONObject) result), callback);
    }
}
