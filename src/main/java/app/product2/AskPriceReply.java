/*
 * One message of a price request's thread. parse builds it from a server reply object, and
 * fromAskPrice builds it from the request itself so the opening text can sit first in the same
 * list as the replies.
 */
package app.product2;

import org.json.JSONObject;

/**
 * One message of a price request's thread: the user's or the shop's, an offer with its price, an
 * attached file's path on the server.
 */
public class AskPriceReply extends BaseModel {
    public int id;
    public String content;
    public String createdAt;
    /** Null when the message was never edited. */
    public String updatedAt;
    public boolean fromShop;
    public boolean offer;
    public long price;
    public boolean accepted;
    public String file;

    /**
     * Absent keys fall back through opt* to 0, false or an empty string; for example, a reply
     * without "price" reads as 0.
     */
    public static AskPriceReply parse(JSONObject json) {
        AskPriceReply reply = new AskPriceReply();
        reply.id = json.optInt("id");
        reply.content = json.optString("content");
        reply.createdAt = json.optString("created_at");
        reply.updatedAt = json.optString("updated_at");
        reply.fromShop = json.optBoolean("from_shop");
        reply.offer = json.optBoolean("offer");
        reply.price = json.optLong("price");
        reply.accepted = json.optBoolean("accepted");
        reply.file = json.optString("file");
        return reply;
    }

    /** The request itself as the first message of its thread. */
    public static AskPriceReply fromAskPrice(AskPrice askPrice) {
        AskPriceReply reply = new AskPriceReply();
        reply.id = askPrice.id;
        reply.content = askPrice.content;
        reply.createdAt = askPrice.createdAt;
        // Set to empty rather than left null, matching what parse gives for no file; fromShop,
        // offer and accepted stay false for the opening message.
        reply.file = "";
        return reply;
    }
}
