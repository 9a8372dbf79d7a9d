/*
 * Parses a product's count settings: each entry's type and its items, each item an id, count,
 * price and label, read through BaseModel's list parser and JsonUtils getters.
 */
package app.product2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import util.JsonUtils;

/**
 * How a product's count is given and priced: type 0 a typed count, 1 a typed count priced by
 * tiers, 2 a choice from the items.
 */
public class ProductCount extends BaseModel {
    public int type;
    public List<CountItem> items;

    public static List<ProductCount> parseList(JSONArray array) throws Exception {
        return (List<ProductCount>) list(json -> {
            ProductCount count = new ProductCount();
            count.type = JsonUtils.getInt(json, "type");
            // Uses getJSONArray, so an entry with no items array makes the parse throw instead of
            // giving an empty list.
            count.items = parseItems(json.getJSONArray("items"));
            return count;
        }).parse(array);
    }

    private static List<CountItem> parseItems(JSONArray array) throws Exception {
        return (List<CountItem>) list(json -> {
            CountItem item = new CountItem();
            item.id = JsonUtils.getInt(json, "id");
            item.count = JsonUtils.getInt(json, "count");
            item.price = JsonUtils.getDouble(json, "price");
            item.label = JsonUtils.getString(json, "label");
            return item;
        }).parse(array);
    }
}
