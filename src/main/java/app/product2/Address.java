package app.product2;

import org.json.JSONObject;

/**
 * One of the user's addresses.
 */
public class Address {
    public int id;
    /** The receiver's name. */
    public String name;
    public String address;

    public static Address parse(JSONObject json) {
        Address address = new Address();
        address.id = json.optInt("id");
        address.name = json.optString("name");
        address.address = json.optString("address");
        return address;
    }
}
