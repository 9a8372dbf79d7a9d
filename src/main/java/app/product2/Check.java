/*
 * Holds a cheque or payment receipt both as the user fills it in and as the server lists it back.
 * The form builds one with a constructor, and isValid checks the required fields and shows the
 * first problem. submit then posts the fields, adding the picked image as a multipart "image" part
 * when uri is set. fetchChecks turns the selected state filters into a comma list and parses the
 * reply with parse, which fills id, image and status that the constructors leave at their
 * defaults. Serializing drops uri.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;

import com.afiat.R;

import org.json.JSONObject;

import java.io.Serializable;

import api.ApiUrls;
import callback.ResponseCallback;
import image.ImageReader;
import model.ApiResponse;
import network.ImageData;
import util.UiUtils;

/**
 * A cheque (type 1) or a payment receipt (type 2 bank bill, 3 card to card) of the user, as sent
 * to the shop and as listed back with its state. It travels to the details dialogs as a
 * Serializable, so the picked image's Uri is transient.
 */
public class Check extends BaseModel implements Serializable {
    /**
     * These codes are written to and read from the "type" field as they are, and choose the name
     * in formatType.
     */
    public static final int TYPE_CHEQUE = 1;
    public static final int TYPE_BANK_BILL = 2;
    public static final int TYPE_CARD_TO_CARD = 3;

    public int id;
    public int type;
    public int amount;
    /** The bank the receipt was paid into (0 for a cheque, which names its bank). */
    public int bankId;
    public String bankName;
    /** Jalali, "1403/2/15". */
    public String date;
    public String branchCode;
    public String owner;
    public String accountNumber;
    /** The cheque's or the receipt's number. */
    public String number;
    public String description;
    /** The stored image's path on the server; empty when none was sent. */
    public String image;
    /** 0 pending, 1 accepted, 3 not accepted (OrdersFragment's filter keys). */
    public int status;
    /** The picked image, sent with submit. */
    public transient Uri uri;

    /**
     * Needed by parse; every field starts at its default.
     */
    public Check() {
    }

    /** A cheque; type is 1. */
    public Check(int type, int amount, String bankName, String date, String branchCode, String owner,
                 String accountNumber, String number, String description, Uri uri) {
        // type is taken as given, not forced to 1; bankId stays 0.
        this.type = type;
        this.amount = amount;
        this.bankName = bankName;
        this.date = date;
        this.branchCode = branchCode;
        this.owner = owner;
        this.accountNumber = accountNumber;
        this.number = number;
        this.description = description;
        this.uri = uri;
    }

    /** A receipt paid into the shop's bank bankId. */
    public Check(int type, int bankId, int amount, String date, String number, String description, Uri uri) {
        // bankName, branchCode, owner and accountNumber stay null here, and submit still puts them
        // in the values as null.
        this.type = type;
        this.bankId = bankId;
        this.amount = amount;
        this.date = date;
        this.number = number;
        this.description = description;
        this.uri = uri;
    }

    public static Check parse(JSONObject json) {
        Check check = new Check();
        check.id = json.optInt("id");
        check.type = json.optInt("type");
        // Read with opt*, so missing keys give 0 or an empty string; image is "" when no image was
        // stored.
        check.amount = json.optInt("amount");
        check.bankId = json.optInt("bank_id");
        check.bankName = json.optString("bank_name");
        check.date = json.optString("date");
        check.branchCode = json.optString("branch_code");
        check.owner = json.optString("owner");
        check.accountNumber = json.optString("account_number");
        check.number = json.optString("number");
        check.description = json.optString("description");
        check.image = json.optString("image");
        check.status = json.optInt("status");
        return check;
    }

    /** The name of a type, e.g. "کارت به کارت" for 3. */
    public static int formatType(int type) {
        // Any value other than 1 or 2, including 0, gets the card-to-card name.
        return type == TYPE_CHEQUE ? R.string.credit_type_cheque
                : type == TYPE_BANK_BILL ? R.string.bank_bill_string : R.string.card_to_card_string;
    }

    /** Shows the message of the first required field that is missing and returns false. */
    public boolean isValid(Context context) {
        // Checks run in order and stop at the first failure; for example, a cheque with no bank
        // and an amount of 0 reports only the bank error.
        int error = 0;
        if (type == 0) {
            error = R.string.credit_error_type;
        } else if (type == TYPE_CHEQUE && (bankName == null || bankName.trim().isEmpty())) {
            error = R.string.credit_error_bank;
        } else if (amount <= 0) {
            error = R.string.credit_error_amount;
        } else if (date == null || date.isEmpty()) {
            error = R.string.credit_error_date;
        }
        if (error != 0) {
            UiUtils.showMessage(context, context.getString(error));
        }
        return error == 0;
    }

    /**
     * Sends the cheque or receipt with its image, if one was picked. Returns whether the request
     * went out; when the image can't be read, callback gets a failure instead.
     */
    public boolean submit(Context context, ResponseCallback callback) {
        // Every field is sent for every type; the ones a type doesn't use go as they are, 0 or
        // null.
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("amount", amount);
        values.put("bank_id", bankId);
        values.put("bank_name", bankName);
        values.put("date", date);
        values.put("branch_code", branchCode);
        values.put("owner", owner);
        values.put("account_number", accountNumber);
        values.put("number", number);
        values.put("description", description);
        // With no picked image a plain post always goes out, hence true.
        if (uri == null) {
            post(context, ApiUrls.checkSubmit, values, null, callback);
            return true;
        }
        // The image is read synchronously, before the request.
        ImageData file = new ImageReader(context).read(uri, false);
        if (file == null) {
            ApiResponse response = new ApiResponse();
            response.errors.add(context.getString(R.string.credit_error_file));
            // This failure reaches onResult before submit returns, so the caller gets false and
            // the failed response together.
            callback.onResult(response);
            return false;
        }
        // The image travels as the multipart field "image".
        upload(context, ApiUrls.checkSubmit, values, "image", file, null, callback);
        return true;
    }

    /**
     * The user's cheques and receipts whose state is selected in filters (key: state). Returns
     * true: the request went out.
     */
    public static boolean fetchChecks(SparseBooleanArray filters, Context context, ResponseCallback callback) {
        // Builds, for example, "0,3" from filters {0:true, 1:false, 3:true}; keys come out in
        // ascending order, as SparseBooleanArray keeps them.
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.valueAt(i)) {
                statuses.append(statuses.length() == 0 ? "" : ",").append(filters.keyAt(i));
            }
        }
        ContentValues values = new ContentValues();
        // With nothing selected the string is empty and is still sent.
        values.put("statuses", statuses.toString());
        post(context, ApiUrls.checks, values, list(Check::parse), callback);
        return true;
    }

    /**
     * The getters return fields as stored; id, bankId and status have no getter.
     */
    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getDate() {
        return date;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getOwner() {
        return owner;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
