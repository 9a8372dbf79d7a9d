/*
 * Models a user's price request and wraps its server calls. submit and reply send multipart
 * uploads through BaseModel. getList and getDetail post and parse the replies into AskPrice
 * objects, while acceptOffer posts an offer id and keeps the raw result. Every call goes out with
 * the company id and token that BaseModel adds.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * A price request of the user: title, subject (the form it was made with), content, status
 * (0 open, 1 an offer accepted) and the thread of replies and offers.
 */
public class AskPrice extends BaseModel {
    public int id;
    public String title;
    public String subject;
    public String content;
    public int status;
    public String createdAt;
    public List<AskPriceReply> replies;

    /**
     * replies stays null when the key is absent, so readers must check it. When present, every
     * element must be an object; otherwise getJSONObject throws and the whole parse fails.
     */
    public static AskPrice parse(JSONObject json) throws Exception {
        AskPrice askPrice = new AskPrice();
        askPrice.id = json.optInt("id");
        askPrice.title = json.optString("title");
        askPrice.subject = json.optString("subject");
        askPrice.content = json.optString("content");
        askPrice.status = json.optInt("status");
        askPrice.createdAt = json.optString("created_at");
        if (json.has("replies")) {
            // The cast is unchecked: list builds a List of whatever AskPriceReply.parse returns.
            askPrice.replies = (List<AskPriceReply>) list(AskPriceReply::parse).parse(json.getJSONArray("replies"));
        }
        return askPrice;
    }

    /** Sends a new request with its files, each under its key. */
    public static void submit(String title, String content, String categoryTitle, HashMap<String, File> files,
                              Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("subject", categoryTitle);
        // No parser, so ApiResponse.data is the result exactly as the server sent it.
        upload(context, ApiUrls.askPriceCreate, values, files, null, callback);
    }

    /** The user's requests: ApiResponse.data is a List of AskPrice. The server is asked every time. */
    public static void getList(Context context, ResponseCallback callback, boolean refresh) {
        // Sends no values of its own; only the company_id and token that BaseModel adds go out.
        post(context, ApiUrls.askPriceList, null, list(AskPrice::parse), callback);
    }

    /** One request with its replies: ApiResponse.data is an AskPrice. */
    public static void getDetail(int id, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        post(context, ApiUrls.askPriceDetail, values, result -> parse((JSONObject) result), callback);
    }

    /** The user's reply, with an optional attachment. */
    public static void reply(int id, String content, Uri attachment, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("content", content);
        // A null attachment makes upload send a plain post; one that can't be read gives a failure
        // result without any request.
        upload(context, ApiUrls.askPriceReply, values, "file", attachment, null, callback);
    }

    public static void acceptOffer(int offerId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("offer_id", offerId);
        // Null parser: data is the raw result, if there is one.
        post(context, ApiUrls.askPriceAccept, values, null, callback);
    }
}
