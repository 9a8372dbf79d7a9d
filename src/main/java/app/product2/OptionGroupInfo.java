package app.product2;

import org.json.JSONObject;

/**
 * One entry of a price-request form: the group it belongs to (entries with one group id make one
 * option group), the group's type (6 image files, 8 any files, ...), its title and description.
 */
public class OptionGroupInfo extends BaseModel {
    private int groupId;
    private int type;
    private String title;
    private String description;

    public static OptionGroupInfo parse(JSONObject json) {
        OptionGroupInfo info = new OptionGroupInfo();
        info.groupId = json.optInt("group_id");
        info.type = json.optInt("type");
        info.title = json.optString("title");
        info.description = json.optString("description");
        return info;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
