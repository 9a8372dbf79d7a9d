/*
 * Reads one chosen option of an order from JSON, all four fields with opt getters, and can be
 * copied through clone.
 */
package app.product2;

import org.json.JSONObject;

/**
 * An option chosen in an order: its option id, title, type and value. Type 6 is an image whose
 * value is its stored path; type 8 holds several files as a JSON object.
 */
public class OrderOption implements Cloneable {
    public int optionId;
    public String title;
    public int type;
    public String value;

    public static OrderOption parse(JSONObject json) {
        OrderOption option = new OrderOption();
        option.optionId = json.optInt("option_id");
        option.title = json.optString("title");
        option.type = json.optInt("type");
        // value is always kept as text. For type 8 it is the JSON object's text, which readers
        // must parse themselves.
        option.value = json.optString("value");
        return option;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one for one. Since they are ints and Strings, the copy
        // can be changed without touching the original.
        return super.clone();
    }
}
