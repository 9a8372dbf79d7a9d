/*
 * Parses a product's preset sizes from a JSON array, each with an id, width, height, price factor
 * and label, using JsonUtils getters and BaseModel's list parser.
 */
package app.product2;

import org.json.JSONArray;

import java.util.List;

import util.JsonUtils;

/**
 * A preset size of a product; price is its factor on the size price.
 */
public class ProductSize extends BaseModel {
    public int id;
    public double width;
    public double height;
    public double price;
    public String label;

    public static List<ProductSize> parseList(JSONArray array) throws Exception {
        return (List<ProductSize>) list(json -> {
            ProductSize size = new ProductSize();
            size.id = JsonUtils.getInt(json, "id");
            size.width = JsonUtils.getDouble(json, "width");
            size.height = JsonUtils.getDouble(json, "height");
            // Read as a double, so a factor such as 1.5 keeps its fraction.
            size.price = JsonUtils.getDouble(json, "price");
            size.label = JsonUtils.getString(json, "label");
            return size;
        }).parse(array);
    }
}
