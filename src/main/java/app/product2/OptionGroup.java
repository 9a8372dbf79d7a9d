package app.product2;

import org.json.JSONObject;

import java.util.List;

import util.JsonUtils;

/**
 * A product's option group; its fields come with its first option.
 */
public class OptionGroup extends BaseModel {
    /** The type of its options: 2 and 3 allow one choice (see OptionItem.getType). */
    public int type;
    public boolean required;
    public String name;
    public List<Option> options;

    public static OptionGroup parse(JSONObject json) throws Exception {
        OptionGroup group = new OptionGroup();
        group.type = JsonUtils.getInt(json, "type");
        group.required = JsonUtils.getBoolean(json, "required");
        group.name = JsonUtils.getString(json, "group_name");
        return group;
    }
}
