/*
 * Parses the reply of the address list. Each element of addresses goes through Address.parse, and
 * can_add_new is false when absent; getJSONArray throws when the addresses array is missing.
 */
package app.product2;

import org.json.JSONObject;

import java.util.List;

/**
 * The user's addresses, and whether the shop lets the user add another.
 */
public class AddressListResponse extends BaseModel {
    public List<Address> addresses;
    public boolean canAddNew;

    public static AddressListResponse parse(Object result) throws Exception {
        JSONObject json = (JSONObject) result;
        AddressListResponse response = new AddressListResponse();
        response.addresses = (List<Address>) list(Address::parse).parse(json.getJSONArray("addresses"));
        response.canAddNew = json.optBoolean("can_add_new");
        return response;
    }
}
