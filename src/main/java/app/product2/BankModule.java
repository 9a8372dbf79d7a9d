/*
 * Describes one of the shop's online payment gateways. loadBanks posts for the list and parses
 * each item, and getBankName turns a gateway code into a display name from string resources.
 */
package app.product2;

import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * One of the shop's bank gateways, through which the user pays online.
 */
public class BankModule extends BaseModel {
    public int id;
    /** The name the shop gave the gateway; may be empty, then getBankName(code) is shown. */
    public String name;
    /** The gateway's bank, e.g. "mellat". */
    public String code;

    public static BankModule parse(JSONObject json) {
        BankModule module = new BankModule();
        module.id = json.optInt("id");
        module.name = json.optString("name");
        // Read with opt*, so a missing key gives 0 or an empty string.
        module.code = json.optString("code");
        return module;
    }

    /** data: List of BankModule. */
    public static void loadBanks(Context context, ResponseCallback callback) {
        post(context, ApiUrls.bankModules, null, list(BankModule::parse), callback);
    }

    /** The bank's Persian name (string bank_CODE), or the code itself for an unknown bank. */
    public static String getBankName(String code, Context context) {
        // Looks the resource up by name at runtime; for example, code "mellat" asks for string
        // bank_mellat. getIdentifier returns 0 when no such string exists, and then the raw code
        // is shown.
        int res = context.getResources().getIdentifier("bank_" + code, "string", context.getPackageName());
        return res == 0 ? code : context.getString(res);
    }
}
