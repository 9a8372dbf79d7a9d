/*
 * Holds the session user and every account request. The user's JSON record is stored as one string
 * under a single preferences key: load parses it back, isLoggedIn requires a positive id, and
 * clear removes it. Requests go through BaseModel.post. login and refresh pass the session parser,
 * which saves the raw reply before parsing it, so a successful reply replaces the stored session.
 * The other calls send their fields and pass either no parser or one of their own.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import api.ApiUrls;
import app.model.RecoveryUser;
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

    /**
     * Only id, name and token are read; the stored JSON still keeps every other field the server
     * sent.
     */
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
        // A null from stored means there is no session. Each call parses the stored JSON again, so
        // load returns a new object every time.
        JSONObject json = stored(prefs(context), KEY_USER);
        return json == null ? null : parse(json);
    }

    public static boolean isLoggedIn(Context context) {
        AddressRepository user = load(context);
        // A stored record without an id parses to id 0 and counts as logged out.
        return user != null && user.id > 0;
    }

    /** Keeps the user's record (with its token) as the session. */
    public static void save(JSONObject json, Context context) {
        // apply writes to disk in the background, but load in the same process sees the new value
        // at once.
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
        // No parser is given, so the payment id reaches the callback in the form the reply sent
        // it.
        post(context, ApiUrls.creditCharge, values, null, callback);
    }

    /** The logged-in user's credit figures; data is a CreditInfo. */
    public static void fetchCredit(Context context, ResponseCallback callback) {
        // The parser casts the result to JSONObject, so the reply's data must be an object.
        post(context, ApiUrls.credit, null, result -> CreditInfo.parse((JSONObject) result), callback);
    }

    /** data: the user's addresses as an AddressListResponse. */
    public static void fetchAddresses(Context context, ResponseCallback callback) {
        post(context, ApiUrls.addresses, null, AddressListResponse::parse, callback);
    }

    /** Cancels one of the user's orders (one not yet printing). */
    public static void cancelOrder(int orderId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        post(context, ApiUrls.orderCancel, values, null, callback);
    }

    /** Logs in; on success the user's record (with its token) is kept as the session. */
    public static void login(String username, String password, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        // On success the reply goes through the session parser, which replaces any stored user.
        post(context, ApiUrls.login, values, session(context), callback);
    }

    /** Ends the session on the server and forgets it here. */
    public static void logout(Context context, ResponseCallback callback) {
        // clear runs right after the request is started, not in its callback, so the local session
        // is gone whatever the server replies, and even before it replies.
        post(context, ApiUrls.logout, null, null, callback);
        clear(context);
    }

    /** Fetches the user's record again and keeps it as the session. */
    public static void refresh(Context context, ResponseCallback callback) {
        post(context, ApiUrls.refresh, null, session(context), callback);
    }

    /** Registers a new user from the register form's values. */
    public static void register(ContentValues values, Context context, ResponseCallback callback) {
        // The values are sent as given, so the register form chooses the field names.
        post(context, ApiUrls.register, values, null, callback);
    }

    /** Succeeds when no user of the shop has this email. */
    public static void checkEmail(String email, Context context, ResponseCallback callback) {
        check("email", email, context, callback);
    }

    /** Succeeds when no user of the shop has this mobile. */
    public static void checkMobile(String mobile, Context context, ResponseCallback callback) {
        check("mobile", mobile, context, callback);
    }

    /** Succeeds when no user of the shop has this username. */
    public static void checkUsername(String username, Context context, ResponseCallback callback) {
        check("username", username, context, callback);
    }

    /**
     * One endpoint serves all three checks; the field name that is sent tells the server which
     * value to test.
     */
    private static void check(String field, String value, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put(field, value);
        post(context, ApiUrls.checkUser, values, null, callback);
    }

    /** Activates the account of this mobile with the code sent to it. */
    public static void activate(String mobile, String code, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("mobile", mobile);
        values.put("code", code);
        post(context, ApiUrls.activate, values, null, callback);
    }

    /** Sends a recovery code to the user with this username or mobile; data is the RecoveryUser. */
    public static void requestRecovery(String username, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        // The caller must keep the returned RecoveryUser and pass it to resetPassword.
        post(context, ApiUrls.recovery, values, result -> RecoveryUser.parse((JSONObject) result), callback);
    }

    /** Sets the recovering user's new password, given the recovery code. */
    public static void resetPassword(RecoveryUser user, String code, String password, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        // The user is chosen by the id from the recovery reply, not by mobile or username.
        values.put("user_id", user.id);
        values.put("code", code);
        values.put("password", password);
        post(context, ApiUrls.resetPassword, values, null, callback);
    }

    /** Changes the logged-in user's password. */
    public static void changePassword(String password, String newPassword, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("new_password", newPassword);
        post(context, ApiUrls.changePassword, values, null, callback);
    }

    /** Keeps the user's record that the reply carries as the session. */
    private static Parser session(Context context) {
        return result -> {
            save((JSONObject) result, context);
            return parse((JSONObject) result);
        };
    }
}
