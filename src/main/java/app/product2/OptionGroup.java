/*
 * Parses an option group from JSON and can travel in a Parcel, written as type, required, name and
 * then its options as a typed list. Option.parseList parses the options and also copies the
 * group's name and required flag onto each option.
 */
package app.product2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.List;

import util.JsonUtils;

/**
 * A product's option group; its fields come with its first option. The wizard's options step gets
 * the product's groups in its arguments, so a group can be put in a Parcel.
 */
public class OptionGroup extends BaseModel implements Parcelable {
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
        // With no "options" key the group keeps options as null, not as an empty list.
        // writeTypedList and createTypedArrayList carry that null across a Parcel as null.
        if (json.has("options")) {
            group.options = Option.parseList(json.getJSONArray("options"));
        }
        return group;
    }

    public static final Creator<OptionGroup> CREATOR = new Creator<OptionGroup>() {
        @Override
        public OptionGroup createFromParcel(Parcel in) {
            OptionGroup group = new OptionGroup();
            group.type = in.readInt();
            // required travels as an int, 1 for true and 0 for false, matching writeToParcel.
            group.required = in.readInt() == 1;
            group.name = in.readString();
            // Each option is rebuilt through Option.CREATOR, so Option's own field order applies
            // inside this list.
            group.options = in.createTypedArrayList(Option.CREATOR);
            return group;
        }

        @Override
        public OptionGroup[] newArray(int size) {
            return new OptionGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(required ? 1 : 0);
        out.writeString(name);
        out.writeTypedList(options);
    }
}
