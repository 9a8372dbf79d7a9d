/*
 * Parses account transactions and fetches the logged-in user's list, every entry of the reply
 * turned into a TransactionModule by parse.
 */
package app.product2;

import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * One transaction of the user's account, and the call that lists them.
 */
public class TransactionModule extends BaseModel {
    public int id;
    /** Positive for money in (a charge), negative for money out (a payment). */
    public double amount;
    public String description;
    /** Jalali, "1403/02/15". */
    public String date;

    public static TransactionModule parse(JSONObject json) {
        TransactionModule transaction = new TransactionModule();
        transaction.id = json.optInt("id");
        // Missing fields fall back to 0 or an empty string, so a transaction without an amount
        // reads as 0, neither a charge nor a payment.
        transaction.amount = json.optDouble("amount", 0);
        transaction.description = json.optString("description");
        transaction.date = json.optString("date");
        return transaction;
    }

    /**
     * The logged-in user's transactions, newest first; data is a List of TransactionModule.
     * isInRefresh (a swipe asked for it) changes nothing in the request.
     */
    public static void fetch(Context context, ResponseCallback callback, boolean isInRefresh) {
        post(context, ApiUrls.transactions, null, list(TransactionModule::parse), callback);
    }
}
