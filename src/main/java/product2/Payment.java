/*
 * Posts payment_id and bank_id to the send-payment address. Unlike the requests that map their
 * reply, it passes no parser (null), so the callback alone handles the outcome.
 */
package product2;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;

/** The bank payment of a sending's cost. */
public class Payment extends BaseModel {
    /** Pays payment paymentId through gateway bankId; data is the id the gateway link carries. */
    public static void requestBankPayment(Context context, int paymentId, int bankId, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("payment_id", paymentId);
        values.put("bank_id", bankId);
        post(context, ApiUrls.sendPayment, values, null, callback);
    }
}
