/*
 * Builds a PaymentInfo from one server object: the id is required, and the bank names are read in
 * order from an optional array.
 */
package product2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A pending bank payment: its id and the names of the shop's bank gateways. */
public class PaymentInfo {
    public int id;
    public List<String> banks = new ArrayList<>();

    public static PaymentInfo parse(JSONObject json) throws Exception {
        PaymentInfo info = new PaymentInfo();
        // getInt throws when id is absent, so parse fails for a payment without one.
        info.id = json.getInt("id");
        // optJSONArray gives null for a missing or non-array field. The loop's null check then
        // leaves banks empty instead of failing.
        JSONArray banks = json.optJSONArray("banks");
        for (int i = 0; banks != null && i < banks.length(); i++) {
            info.banks.add(banks.getString(i));
        }
        return info;
    }
}
