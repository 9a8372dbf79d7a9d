/*
 * Models support tickets and the calls for listing, reading, opening and replying to them. parse
 * reads a ticket and, when present, its replies, using the same method for each reply. The list
 * and detail fetches give ApiResponse.data a parsed list or ticket. create and reply send form
 * fields plus an optional attachment and pass no parser.
 */
package model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.List;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;

/**
 * A support ticket, or one reply of its thread (a reply has the same fields, without replies).
 */
public class Ticket extends BaseModel {
    public int id;
    public String subject;
    public String content;
    public int departmentId;
    public String departmentTitle;
    public int priority;
    public String createdAt;
    /** Whether the user has seen the shop's last reply. */
    public boolean read;
    public boolean fromShop;
    /** An attached file's path on the server, or empty. */
    public String file;
    public List<Ticket> replies;

    public static Ticket parse(JSONObject json) throws Exception {
        Ticket ticket = new Ticket();
        ticket.id = json.optInt("id");
        ticket.subject = json.optString("subject");
        ticket.content = json.optString("content");
        ticket.departmentId = json.optInt("department_id");
        ticket.departmentTitle = json.optString("department_title");
        ticket.priority = json.optInt("priority");
        ticket.createdAt = json.optString("created_at");
        // A missing read key counts as read, so only an explicit false marks an unseen reply from
        // the shop.
        ticket.read = json.optBoolean("read", true);
        ticket.fromShop = json.optBoolean("from_shop");
        ticket.file = json.optString("file");
        // replies stays null when the key is absent, rather than becoming an empty list.
        if (json.has("replies")) {
            ticket.replies = (List<Ticket>) list(Ticket::parse).parse(json.getJSONArray("replies"));
        }
        return ticket;
    }

    /** The user's tickets: ApiResponse.data is a List of Ticket. */
    public static void fetchList(Context context, ResponseCallback callback, boolean showLoader) {
        post(context, ApiUrls.ticketList, null, list(Ticket::parse), callback);
    }

    /** One ticket with its replies: ApiResponse.data is a Ticket. */
    public static void fetchDetail(int ticketId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("ticket_id", ticketId);
        post(context, ApiUrls.ticketDetail, values, result -> parse((JSONObject) result), callback);
    }

    /** Opens a ticket; departmentId 0 is none, attachment may be null. */
    public static void create(String title, String content, int departmentId, Uri attachment, Context context,
                              ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        // A departmentId of 0 is still sent, as department_id 0.
        values.put("department_id", departmentId);
        upload(context, ApiUrls.ticketCreate, values, "file", attachment, null, callback);
    }

    /** The user's reply to the ticket, with the ticket's subject, department and priority. */
    public static void reply(int ticketId, String subject, int departmentId, int priority, String text, Uri attachment,
                             Context context, ResponseCallback callback) {
        // A reply repeats the ticket's subject, department and priority alongside the new content,
        // so callers must pass the ticket's current values.
        ContentValues values = new ContentValues();
        values.put("ticket_id", ticketId);
        values.put("subject", subject);
        values.put("department_id", departmentId);
        values.put("priority", priority);
        values.put("content", text);
        upload(context, ApiUrls.ticketReply, values, "file", attachment, null, callback);
    }
}
