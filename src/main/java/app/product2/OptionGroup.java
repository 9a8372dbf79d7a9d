package app.product2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A group of a product's options. */
public class OptionGroup {
    public List<Option> options = new ArrayList<>();

    public static OptionGroup parse(JSONObject json) throws Exception {
        OptionGroup group = new OptionGroup();
        JSONArray options = json.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            group.options.add(Option.parse(options.getJSONObject(i)));
        }
        return group;
    }
}
