/*
 * An address record. parse reads it from the server's JSON, and create, update and delete post to
 * their endpoints with no parser, so callers get no Address back. create and update send the same
 * five fields built by values, and update adds the id that chooses which address changes.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;

import api.ApiUrls;
import callback.ResponseCallback;

/**
 * One of the user's addresses: the receiver's name and phone, province, city and the address
 * text. Serializable, so the address form gets it in its arguments.
 */
public class Address extends BaseModel implements Serializable {
    public int id;
    public String name;
    public String phone;
    public String address;
    public int stateId;
    public int cityId;

    /**
     * A missing key gives 0 for the ids and an empty string for the texts, so an address without
     * an id reads as 0.
     */
    public static Address parse(JSONObject json) {
        Address item = new Address();
        item.id = json.optInt("id");
        item.name = json.optString("name");
        item.phone = json.optString("phone");
        item.address = json.optString("address");
        item.stateId = json.optInt("state_id");
        item.cityId = json.optInt("city_id");
        return item;
    }

    /**
     * The keys match the JSON names that parse reads, so a parsed address can be sent back field
     * by field.
     */
    private static ContentValues values(String name, String phone, int stateId, int cityId, String address) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("state_id", stateId);
        values.put("city_id", cityId);
        values.put("address", address);
        return values;
    }

    public static void create(Context context, String name, String phone, int stateId, int cityId, String address,
                              ResponseCallback callback) {
        post(context, ApiUrls.addressCreate, values(name, phone, stateId, cityId, address), null, callback);
    }

    public static void update(Context context, int id, String name, String phone, int stateId, int cityId,
                              String address, ResponseCallback callback) {
        ContentValues values = values(name, phone, stateId, cityId, address);
        values.put("id", id);
        post(context, ApiUrls.addressUpdate, values, null, callback);
    }

    /**
     * Only the id is sent; no other field is needed to delete.
     */
    public static void delete(Context context, int id, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        post(context, ApiUrls.addressDelete, values, null, callback);
    }
}
