/*
 * Wraps the checkout steps as single posts. checkDiscount reads one amount. submitCart sends the
 * cart choices and parses an OrderResult, whose response code tells whether a bank payment
 * follows. payWithBank then starts that payment and keeps the raw result.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * Checkout calls: discount codes, submitting the cart and its bank payment.
 */
public class CartApi extends BaseModel {
    /** data: the code's amount as a Double. */
    public static void checkDiscount(String code, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        // getDouble throws when "amount" is missing or not numeric, which BaseModel turns into a
        // failed response rather than a zero discount.
        post(context, ApiUrls.cartDiscount, values, result -> ((JSONObject) result).getDouble("amount"), callback);
    }

    /** data: an OrderResult; code 200 when paid in full, 201 when a bank payment must follow. */
    public static void submitCart(Context context, boolean decideLater, String discountCode, int sendTypeId, int addressId,
                                  ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("decide_later", decideLater);
        values.put("discount_code", discountCode);
        values.put("send_type_id", sendTypeId);
        values.put("address_id", addressId);
        // The caller tells the outcomes apart by ApiResponse.code, not by the OrderResult.
        post(context, ApiUrls.cartSubmit, values, result -> OrderResult.parse((JSONObject) result), callback);
    }

    /** data: the payment's id, which the gateway page takes. */
    public static void payWithBank(Context context, int bankId, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("bank_id", bankId);
        post(context, ApiUrls.cartPayment, values, null, callback);
    }
}
