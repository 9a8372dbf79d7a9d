package app.product2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to AddressRepository.fetchAddresses.
 */
public class AddressListResponse {
    public List<Address> addresses = new ArrayList<>();

    public static AddressListResponse parse(JSONObject json) {
        AddressListResponse response = new AddressListResponse();
        JSONArray addresses = json.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            response.addresses.add(Address.parse(addresses.optJSONObject(i)));
        }
        return response;
    }
}
