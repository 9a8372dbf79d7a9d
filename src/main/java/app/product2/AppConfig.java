package app.product2;

import android.content.Context;
import android.content.SharedPreferences;

import com.afiat.R;

import org.json.JSONObject;

/**
 * The selected shop's settings, as the server sends them for a shop (company search results are
 * AppConfig items too). The selected shop is kept in SharedPreferences as its JSON.
 */
public class AppConfig extends BaseModel {
    private static final String PREFS = "app_config";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_COMPANY_CODE = "company_code";

    public int id;
    public String companyName;
    public String logo;
    /** The shop's web host, without scheme: links are "http://" + host + path. */
    public String host;
    /** Prices are rounded to this step; 0 means no rounding (Product.roundToStep). */
    public double step;

    public static AppConfig parse(JSONObject json) {
        AppConfig config = new AppConfig();
        config.id = json.optInt("id");
        config.companyName = json.optString("name");
        config.logo = json.optString("logo");
        config.host = json.optString("host");
        config.step = json.optDouble("step", 0);
        config.hideShippingStep = json.optBoolean("hide_shipping_step");
        config.paymentMethod = json.isNull("payment_method") ? null : json.optString("payment_method");
        config.rulesEnabled = json.optBoolean("rules_enabled");
        config.rulesText = json.optString("rules_text", null);
        return config;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The selected shop's settings, or null when no shop is selected. */
    public static AppConfig load(Context context) {
        String json = prefs(context).getString(KEY_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            return parse(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the shop's settings as the selected shop. */
    public static void save(JSONObject json, Context context) {
        prefs(context).edit().putString(KEY_CONFIG, json.toString())
                .putInt(KEY_COMPANY_ID, json.optInt("id")).apply();
    }

    /** The selected shop's id; this build's own shop (R.integer.companyId) when none is selected. */
    public static int getCompanyId(Context context) {
        int id = prefs(context).getInt(KEY_COMPANY_ID, 0);
        return id > 0 ? id : context.getResources().getInteger(R.integer.companyId);
    }

    /** 0 forgets the selected shop and its settings. */
    public static void setCompanyId(int companyId, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit().putInt(KEY_COMPANY_ID, companyId);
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
}
