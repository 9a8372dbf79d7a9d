package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;
import model.CreditInfo;

/**
 * The logged-in user of the selected shop (the session), despite its name: the user's record as
 * the server sends it at login, kept in SharedPreferences. Its token goes with every request
 * (BaseModel.post).
 */
public class AddressRepository extends BaseModel {
    private static final String PREFS = "session";
    private static final String KEY_USER = "user";

    public int id;
    public String name;
    public String token;

    public static AddressRepository parse(JSONObject json) {
        AddressRepository user = new AddressRepository();
        user.id = json.optInt("id");
        user.name = json.optString("name");
        user.token = json.optString("token");
        return user;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The logged-in user, or null when nobody is logged in. */
    public static AddressRepository load(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        try {
            return parse(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isLoggedIn(Context context) {
        AddressRepository user = load(context);
        return user != null && user.id > 0;
    }

    /** Keeps the user's record (with its token) as the session. */
    public static void save(JSONObject json, Context context) {
        prefs(context).edit().putString(KEY_USER, json.toString()).apply();
    }

    /** Forgets the session. */
    public static void clear(Context context) {
        prefs(context).edit().remove(KEY_USER).apply();
    }

    /**
     * Asks the server for a payment of amount into the account through bank bankId; data is the
     * payment's id, which the bank gateway's link carries.
     */
    public static void charge(double amount, int bankId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        values.put("bank_id", bankId);
        post(context, ApiUrls.creditCharge, values, null, callback);
    }

    /** The logged-in user's credit figures; data is a CreditInfo. */
    public static void fetchCredit(Context context, ResponseCallback callback) {
        post(context, ApiUrls.credit, null, result -> CreditInfo.parse((JSONObject) result), callback);
    }

    /** data: the user's addresses as an AddressListResponse. */
    public static void fetchAddresses(Context context, callback.ResponseCallback callback) {
        post(context, api.ApiUrls.addresses, null, result -> AddressListResponse.parse((JSONObject) result), callback);
    }
}
