package app.product2;

import org.json.JSONObject;

/** One option of a product's option group; a hidden one is not shown to the customer. */
public class Option {
    public int id;
    public boolean hidden;

    public static Option parse(JSONObject json) {
        Option option = new Option();
        option.id = json.optInt("id");
        option.hidden = json.optBoolean("hidden");
        return option;
    }
}
