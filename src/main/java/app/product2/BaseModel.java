/*
 * Every model's server call passes through post or one of the upload variants. withSession copies
 * the caller's values and adds the company id and, when a user record is stored, its token, and
 * ApiRequest sends them. reader wraps the caller's callback so a reply body is parsed into an
 * ApiResponse before onResult, while transport errors go straight to onError. Parsers plug in per
 * call, and list adapts a per-item parser for array results. stored reads the JSON records kept in
 * preferences.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.afiat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.ResponseCallback;
import image.ImageReader;
import model.ApiResponse;
import network.ApiRequest;
import network.ImageData;

/**
 * Common base of the models parsed from server replies, and the one way they call the server:
 * every request carries company_id and, when logged in, token (as Product.fetchProduct sends them);
 * the reply {"success":true,"result":...} or {"success":false,"message":[...]} is read as
 * Product.fetchProduct reads it (with "code" where a call can end in more than one way) and
 * handed to callback.onResult, a transport failure to onError.
 */
public class BaseModel {
    /** Turns a reply's "result" into the payload (ApiResponse.data). */
    public interface Parser {
        /**
         * Receives the raw "result" value, which may be a JSONObject, a JSONArray or a plain
         * value; any exception it throws turns the response into a failure.
         */
        Object parse(Object result) throws Exception;
    }

    /** Turns one element of a result array into a model. */
    public interface ItemParser<T> {
        T parse(JSONObject item) throws Exception;
    }

    /** Posts values (may be null) to url; parser may be null to keep the result as sent. */
    public static void post(Context context, String url, ContentValues values, Parser parser, ResponseCallback callback) {
        // The caller's values are not changed, because withSession works on a copy.
        new ApiRequest(context).send(reader(parser, callback), url, withSession(context, values), false);
    }

    /** As post, with one file under fileField. */
    public static void upload(Context context, String url, ContentValues values, String fileField, ImageData file,
                              Parser parser, ResponseCallback callback) {
        new ApiRequest(context).upload(reader(parser, callback), url, withSession(context, values), fileField, file, false);
    }

    private static ContentValues withSession(Context context, ContentValues values) {
        // Copying keeps company_id and token out of the caller's ContentValues, so the caller can
        // reuse them; null gives an empty set.
        ContentValues data = values == null ? new ContentValues() : new ContentValues(values);
        // Looked up on every request, so a shop chosen through AppConfig.select applies to the
        // very next call.
        data.put("company_id", AppConfig.getCompanyId(context));
        AddressRepository user = AddressRepository.load(context);
        // With no stored user, the token key is left out entirely rather than sent empty.
        if (user != null) {
            data.put("token", user.token);
        }
        return data;
    }

    private static ResponseCallback reader(final Parser parser, final ResponseCallback callback) {
        return new ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // A reply the server marks as failed still arrives here and reaches onResult as an
                // unsuccessful ApiResponse; only transport failures go to onError.
                callback.onResult(parse(body, parser));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        };
    }

    /** Reads a reply body; any exception turns it into a failure carrying the exception message. */
    public static ApiResponse parse(String body, Parser parser) {
        ApiResponse response = new ApiResponse();
        try {
            // A body that is not a JSON object, or that lacks a boolean "success", throws and is
            // reported as a failure carrying the exception's message.
            JSONObject json = new JSONObject(body);
            response.success = json.getBoolean("success");
            // Defaults to 0 when absent; calls such as CartApi.submitCart use it to tell outcomes
            // apart.
            response.code = json.optInt("code");
            if (response.success) {
                Object result = json.opt("result");
                // A missing result leaves data null without calling the parser, and a null parser
                // keeps the raw value.
                response.data = parser == null || result == null ? result : parser.parse(result);
            } else {
                // On failure "message" must be an array; a plain string throws here, and the
                // failure then carries the exception text instead of the server's message.
                JSONArray errors = json.getJSONArray("message");
                for (int i = 0; i < errors.length(); i++) {
                    response.errors.add(errors.getString(i));
                }
            }
        } catch (Exception e) {
            response.success = false;
            response.errors.add(e.getMessage());
        }
        return response;
    }

    /** The JSON record kept under key (AppConfig's shop, AddressRepository's user), or null when none is. */
    protected static JSONObject stored(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, null);
        try {
            // Unreadable text is treated as no record instead of throwing at the caller.
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A parser for a result that is an array of objects. */
    public static <T> Parser list(final ItemParser<T> item) {
        // Each element must be an object. The first one that is not throws and fails the whole
        // response, so no partial list is returned. For example, [{"id":1},{"id":2}] gives a
        // two-item list in the same order.
        return result -> {
            JSONArray array = (JSONArray) result;
            List<T> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(item.parse(array.getJSONObject(i)));
            }
            return items;
        };
    }

    /**
     * As upload, with a picked Uri read by ImageReader; no Uri posts the values alone, and a Uri
     * that can't be read gives a failure reply (errorReadImages) without a request, handed to the
     * main thread's queue as a server's reply is, so the caller has shown its loader by then.
     */
    public static void upload(Context context, String url, ContentValues values, String fileField,
                              Uri uri, Parser parser, ResponseCallback callback) {
        if (uri == null) {
            post(context, url, values, parser, callback);
            return;
        }
        // The image is read on the calling thread, before any request is made.
        ImageData file = new ImageReader(context).read(uri, false);
        if (file == null) {
            ApiResponse failure = new ApiResponse();
            failure.errors.add(context.getString(R.string.errorReadImages));
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(failure));
            return;
        }
        upload(context, url, values, fileField, file, parser, callback);
    }

    /** As upload, with several files, each sent under its key. */
    public static void upload(Context context, String url, ContentValues values, Map<String, File> files,
                              Parser parser, ResponseCallback callback) {
        new ApiRequest(context).upload(reader(parser, callback), url, withSession(context, values), files, false);
    }
}
