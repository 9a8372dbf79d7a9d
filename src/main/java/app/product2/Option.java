/*
 * Holds one product option as parsed from a group's options array, together with the user's choice
 * in selected and value. parseList copies each element's own fields onto its option, and copies
 * the group's name and required flag from the array's first element onto every option.
 * calculatePrice turns the option's price rule into money for a given order, and getFactor gives
 * the typed number. writeToParcel and CREATOR mirror each other field by field, so an option can
 * travel in a Parcel inside its OptionGroup.
 */
package app.product2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;

import util.JsonUtils;

/**
 * One option of a product's option group, with its price rule: priceType 1 adds price percent of
 * the count price, any other priceType adds price per basic count of prints (times the quantity).
 * It goes in a Parcel with its group (OptionGroup).
 */
public class Option extends BaseModel implements OptionItem, Parcelable {
    public int id;
    public int groupId;
    public String groupName;
    public boolean required;
    public int type;
    public String title;
    public double price;
    public int priceType;
    public boolean allowMultiple;
    public boolean selected;
    /** A hidden option is not shown to the customer (the order's details). */
    public boolean hidden;
    /** The chosen value: a number (type 5) or the uploaded paths (type 8). */
    public Object value;

    /**
     * Builds a new Option for each element in order. An empty array gives an empty list and never
     * reads element 0.
     */
    public static List<Option> parseList(JSONArray array) throws Exception {
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Option option = new Option();
            option.id = JsonUtils.getInt(json, "id");
            option.groupId = JsonUtils.getInt(json, "group_id");
            option.type = JsonUtils.getInt(json, "type");
            option.title = JsonUtils.getString(json, "title");
            option.price = JsonUtils.getDouble(json, "price");
            option.priceType = JsonUtils.getInt(json, "price_type");
            // optBoolean gives false when allow_multiple or hidden is missing.
            option.allowMultiple = json.optBoolean("allow_multiple");
            option.hidden = json.optBoolean("hidden");
            // The group's fields come only with the first option.
            option.groupName = array.getJSONObject(0).optString("group_name");
            option.required = array.getJSONObject(0).optBoolean("required");
            options.add(option);
        }
        return options;
    }

    /** A number typed for the option; above 0 it is chosen with that value. */
    public void updateValue(int value) {
        this.value = value;
        // Keeps selected in step with value. Zero or a negative number is still stored but
        // unchecks the option, so orderValues leaves that option out of the request.
        this.selected = value > 0;
    }

    /**
     * E.g. price 10 of type 1 on a count price of 5000 gives 500; price 150000 of type 0 for 2000
     * prints whose basic count is 1000 gives 300000.
     */
    public double calculatePrice(double orderCountPrice, int basicCount, int foundCount, int quantity) {
        // priceType 1 is a percentage of the count price and ignores the counts and the quantity.
        // Every other priceType is a rate per basic count.
        if (priceType == 1) {
            return orderCountPrice * price / 100;
        }
        // Evaluated left to right in double, so no integer rounding happens. Price 150000,
        // foundCount 2000, basicCount 1000 and quantity 3 give 150000 × 2000 = 300000000, then /
        // 1000 = 300000, then × 3 = 900000. basicCount must be above 0: 0 yields Infinity, or NaN
        // when foundCount is also 0.
        return price * foundCount / basicCount * quantity;
    }

    /** The number typed for the option; 1 for any other option. */
    public double getFactor() {
        // updateValue stores an Integer, so a typed 4 gives 4.0. A list of paths, null or any
        // other type gives 1.
        return value instanceof Integer ? (Integer) value : 1;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean getAllowMultiple() {
        return allowMultiple;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getGroupName() {
        return groupName;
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

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            Option option = new Option();
            option.id = in.readInt();
            option.groupId = in.readInt();
            option.groupName = in.readString();
            option.type = in.readInt();
            option.title = in.readString();
            option.price = in.readDouble();
            option.priceType = in.readInt();
            // Reads the fields back in the order writeToParcel wrote them. The four flags come as
            // one array in the order required, allowMultiple, selected, hidden. Changing either
            // side alone shifts every later field.
            boolean[] flags = in.createBooleanArray();
            option.required = flags[0];
            option.allowMultiple = flags[1];
            option.selected = flags[2];
            option.hidden = flags[3];
            // Uses Option's class loader so that a value written with writeValue can be rebuilt,
            // provided it is a type Parcel handles, such as an Integer or a list of path strings.
            option.value = in.readValue(Option.class.getClassLoader());
            return option;
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(groupId);
        out.writeString(groupName);
        out.writeInt(type);
        out.writeString(title);
        out.writeDouble(price);
        out.writeInt(priceType);
        // Packs the booleans into one array whose order must match the indexes read in
        // createFromParcel.
        out.writeBooleanArray(new boolean[]{required, allowMultiple, selected, hidden});
        out.writeValue(value);
    }
}
