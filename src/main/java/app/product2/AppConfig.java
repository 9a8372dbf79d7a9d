/*
 * Holds the selected shop's settings. parse turns a server settings object, or a search result
 * item, into fields. select posts the chosen id, and on success save writes the raw JSON and its
 * id into the private "app_config" preferences. load and getScreenSize rebuild an AppConfig from
 * that JSON on each call. getCompanyId reads only the stored id, so BaseModel can tag every
 * request with a company even when no settings are stored, falling back to the build's own
 * resource value. setCompanyId with 0 clears both the id and the stored JSON, after which load
 * returns null.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.afiat.R;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * The selected shop's settings, as the server sends them for a shop (company search results are
 * AppConfig items too). The selected shop is kept in SharedPreferences as its JSON.
 */
public class AppConfig extends BaseModel {
    /**
     * File name of the preferences that hold the selected shop; every accessor here goes through
     * prefs(), so all keys share this one file.
     */
    private static final String PREFS = "app_config";
    private static final String KEY_CONFIG = "config";
    /**
     * Kept apart from the JSON so getCompanyId can answer without parsing; both save and
     * setCompanyId write it.
     */
    private static final String KEY_COMPANY_ID = "company_id";
    /**
     * Written only by setCompanyCode.
     */
    private static final String KEY_COMPANY_CODE = "company_code";

    public int id;
    public String companyName;
    public String logo;
    /** The shop's web host, without scheme: links are "http://" + host + path. */
    public String host;
    /** Prices are rounded to this step; 0 means no rounding (Product.roundToStep). */
    public double step;

    /**
     * Every field is read with opt*, so a missing key gives 0, false, an empty string or the given
     * default instead of throwing; a partial object still parses.
     */
    public static AppConfig parse(JSONObject json) {
        AppConfig config = new AppConfig();
        config.id = json.optInt("id");
        config.companyName = json.optString("name");
        config.logo = json.optString("logo");
        config.host = json.optString("host");
        // Defaults to 0, so a shop that sends no step gets no rounding.
        config.step = json.optDouble("step", 0);
        config.hideShippingStep = json.optBoolean("hide_shipping_step");
        // isNull is true both for an absent key and for an explicit JSON null, so either gives a
        // null paymentMethod; any other value becomes its string form.
        config.paymentMethod = json.isNull("payment_method") ? null : json.optString("payment_method");
        config.rulesEnabled = json.optBoolean("rules_enabled");
        // Uses a null fallback, so a missing rules_text stays null rather than becoming an empty
        // string.
        config.rulesText = json.optString("rules_text", null);
        config.descriptionStyle = json.optInt("description_style");
        config.usernameIsMobile = json.optBoolean("username_is_mobile");
        config.partnerHidden = json.optBoolean("partner_hidden");
        config.lawUrl = json.optString("law_url");
        config.lawHidden = json.optBoolean("law_hidden");
        // A missing tile size reads as "0", the same value getScreenSize gives when no shop is
        // selected.
        config.screenSize = json.optString("screen_size", "0");
        // Without a "contact" object the contact fields stay null, not empty strings, so readers
        // must handle both.
        JSONObject contact = json.optJSONObject("contact");
        if (contact != null) {
            config.title = contact.optString("title");
            config.address = contact.optString("address");
            config.phone = contact.optString("phone");
            config.website = contact.optString("website");
            config.email = contact.optString("email");
            config.facebook = contact.optString("facebook");
            config.twitter = contact.optString("twitter");
            config.instagram = contact.optString("instagram");
            config.linkedin = contact.optString("linkedin");
            config.telegram = contact.optString("telegram");
            config.whatsapp = contact.optString("whatsapp");
        }
        return config;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The selected shop's settings, or null when no shop is selected. */
    public static AppConfig load(Context context) {
        // stored returns null both when nothing was saved and when the saved text is not valid
        // JSON, so either case reads as no selected shop.
        JSONObject json = stored(prefs(context), KEY_CONFIG);
        return json == null ? null : parse(json);
    }

    /** Keeps the shop's settings as the selected shop. */
    public static void save(JSONObject json, Context context) {
        // Writes the whole settings object and its id in one edit; apply is asynchronous on disk
        // but visible to the next read at once. A settings object without "id" stores 0, which
        // getCompanyId treats as unset.
        prefs(context).edit().putString(KEY_CONFIG, json.toString())
                .putInt(KEY_COMPANY_ID, json.optInt("id")).apply();
    }

    /** The selected shop's id; this build's own shop (R.integer.companyId) when none is selected. */
    public static int getCompanyId(Context context) {
        int id = prefs(context).getInt(KEY_COMPANY_ID, 0);
        // Ids of 0 or below count as unset; for example, after setCompanyId(0, ...) this returns
        // R.integer.companyId.
        return id > 0 ? id : context.getResources().getInteger(R.integer.companyId);
    }

    /** 0 forgets the selected shop and its settings. */
    public static void setCompanyId(int companyId, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit().putInt(KEY_COMPANY_ID, companyId);
        // Only a reset drops the stored settings; a non-zero id leaves KEY_CONFIG as it is, so
        // load keeps returning whatever save last wrote.
        if (companyId == 0) {
            editor.remove(KEY_CONFIG);
        }
        editor.apply();
    }

    public static void setCompanyCode(String code, Context context) {
        prefs(context).edit().putString(KEY_COMPANY_CODE, code).apply();
    }

    /** The shop sends every order without asking for a sending step (checkout hides that step). */
    public boolean hideShippingStep;
    /** The shop's fixed payment method, or null when the user goes through the address step first. */
    public String paymentMethod;
    /** Whether an order needs the shop's rules accepted (ProductOrderFragment). */
    public boolean rulesEnabled;
    /** The rules, shown at http://host/p/<Base64 of it>. */
    public String rulesText;
    /** How product descriptions are shown: 1 as HTML, else plain text (UiUtils.setDescription). */
    public int descriptionStyle;
    /** Registration settings: the mobile is the username, the partner choice is hidden. */
    public boolean usernameIsMobile;
    public boolean partnerHidden;
    /** The shop's rules page (its key, "0" for none) and whether registration shows it. */
    public String lawUrl;
    public boolean lawHidden;

    /** Finds shops by a part of the name, the city and the province (0: any); data is a List of AppConfig. */
    public static void search(String name, int cityId, int stateId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("city_id", cityId);
        values.put("province_id", stateId);
        // Each result item goes through the same parse as the selected shop, so results carry the
        // full settings fields; nothing is saved here.
        post(context, ApiUrls.searchCompany, values, list(AppConfig::parse), callback);
    }

    /** Selects the shop: its settings from the server are kept as the selected shop. */
    public static void select(int companyId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("id", companyId);
        // The result is saved before it is parsed, so when onResult runs the new shop is already
        // stored and the next request carries its id. If the result is not an object, the cast
        // throws inside BaseModel.parse and the response becomes a failure.
        post(context, ApiUrls.selectCompany, values, result -> {
            save((JSONObject) result, context);
            return parse((JSONObject) result);
        }, callback);
    }

    /** The shop's contact details and social links (the "contact" object of its settings). */
    public String title;
    public String address;
    public String phone;
    public String website;
    public String email;
    public String facebook;
    public String twitter;
    public String instagram;
    public String linkedin;
    public String telegram;
    public String whatsapp;
    /** The shop's tile size setting: "920" shows large, cropped tiles in the category grids. */
    public String screenSize;

    /** The selected shop's tile size setting; "0" when no shop is selected. */
    public static String getScreenSize(Context context) {
        // Parses the stored JSON on every call; there is no cached instance.
        AppConfig config = load(context);
        return config == null ? "0" : config.screenSize;
    }
}
