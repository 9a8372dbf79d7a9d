/*
 * Mirrors BankModule for the shop's plain bank accounts: the same three fields, read with opt* so
 * missing keys give 0 or an empty string. loadBanks differs only in the endpoint it posts to.
 */
package app.product2;

import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * One of the shop's bank accounts, to which the user pays by cheque or receipt.
 */
public class BankRepository extends BaseModel {
    public int id;
    /** The bank's name; may be empty, then BankModule.getBankName(code) is shown. */
    public String name;
    /** The bank, e.g. "mellat". */
    public String code;

    public static BankRepository parse(JSONObject json) {
        BankRepository bank = new BankRepository();
        bank.id = json.optInt("id");
        bank.name = json.optString("name");
        bank.code = json.optString("code");
        return bank;
    }

    /** data: List of BankRepository. */
    public static void loadBanks(Context context, ResponseCallback callback) {
        post(context, ApiUrls.bankAccounts, null, list(BankRepository::parse), callback);
    }
}
