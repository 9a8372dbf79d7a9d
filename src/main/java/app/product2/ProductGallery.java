/*
 * Parses a product's gallery slots from a JSON array: id, name, whether a choice is required and
 * whether several designs may be chosen.
 */
package app.product2;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import util.JsonUtils;

/**
 * A slot of a product's order form filled with designs chosen from one of the shop's galleries.
 */
public class ProductGallery extends BaseModel {
    public int id;
    public String name;
    public boolean required;
    public boolean multiple;
    /** The designs chosen for this slot (OrderGalleryDialog adds them). */
    public List<GalleryItem> images = new ArrayList<>();

    /**
     * Parsed slots start with the field's empty images list, never null, so designs can be added
     * to it at once.
     */
    public static List<ProductGallery> parseList(JSONArray array) throws Exception {
        return (List<ProductGallery>) list(json -> {
            ProductGallery gallery = new ProductGallery();
            gallery.id = JsonUtils.getInt(json, "id");
            gallery.name = JsonUtils.getString(json, "name");
            gallery.required = JsonUtils.getBoolean(json, "required");
            gallery.multiple = JsonUtils.getBoolean(json, "multiple");
            return gallery;
        }).parse(array);
    }
}
