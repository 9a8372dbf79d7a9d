/*
 * Parses one product line of an order, reading every plain field with an opt getter so that
 * missing keys give 0 or an empty string. Its options become OrderOption objects and its galleries
 * a list of path strings, both in the arrays' order. An absent array leaves its list empty,
 * because the null check is part of each loop's condition.
 */
package app.product2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One product line of an order: the product, count, size, description, options and gallery designs. */
public class OrderItem {
    public String productName;
    public int count;
    public String unit;
    public double width;
    public double height;
    public String description;
    public List<OrderOption> options = new ArrayList<>();
    /** Stored image paths of the designs chosen from the shop's gallery. */
    public List<String> galleries = new ArrayList<>();

    public static OrderItem parse(JSONObject json) throws Exception {
        OrderItem item = new OrderItem();
        item.productName = json.optString("product_name");
        item.count = json.optInt("count");
        item.unit = json.optString("unit");
        // width and height default to 0 when missing, which is what a line with no size gets.
        item.width = json.optDouble("width", 0);
        item.height = json.optDouble("height", 0);
        item.description = json.optString("description");
        JSONArray options = json.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            item.options.add(OrderOption.parse(options.getJSONObject(i)));
        }
        JSONArray galleries = json.optJSONArray("galleries");
        for (int i = 0; galleries != null && i < galleries.length(); i++) {
            item.galleries.add(galleries.getString(i));
        }
        return item;
    }
}
