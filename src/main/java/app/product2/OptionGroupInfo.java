/*
 * Adapts one option of a price-request form to the OptionItem interface that the option-group
 * views read. parse fills the fields with opt getters, so a missing key falls back to 0, false or
 * an empty string instead of failing. The setters let group id, type, title and description change
 * after parsing. value starts null until setValue stores the user's choice.
 */
package app.product2;

import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;

import org.json.JSONObject;

/**
 * One option of a price-request form, as the option-group views show it: options with one group
 * id make one group, of the group's type (2 one choice, 8 files, ...); the description is the
 * text shown above the group.
 */
public class OptionGroupInfo extends BaseModel implements OptionItem {
    private int id;
    private int groupId;
    private int type;
    private String title;
    private String description;
    private boolean required;
    private boolean allowMultiple;
    /** What the user chose or attached for the option (see OptionItem.getValue). */
    private Object value;

    public static OptionGroupInfo parse(JSONObject json) {
        OptionGroupInfo info = new OptionGroupInfo();
        // A missing id or group_id becomes 0, so all such options share group 0 and make up one
        // group.
        info.id = json.optInt("id");
        info.groupId = json.optInt("group_id");
        info.type = json.optInt("type");
        info.title = json.optString("title");
        info.description = json.optString("description");
        info.required = json.optBoolean("required");
        info.allowMultiple = json.optBoolean("allow_multiple");
        return info;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean getAllowMultiple() {
        return allowMultiple;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the description, not a group name, so the text the views take as the group's name is
     * the option's description. setDescription is what changes it.
     */
    @Override
    public String getGroupName() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }
}
