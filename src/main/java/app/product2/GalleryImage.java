/*
 * Turns one gallery design's JSON into its server path and the list of sizes it can be printed in,
 * each size parsed by SizeOption in the array's order.
 */
package app.product2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import util.JsonUtils;

/**
 * A ready design of a product's gallery and the sizes it can be printed in.
 */
public class GalleryImage extends BaseModel {
    /** Path of the image on the server, e.g. "uploads/gallery/1.jpg". */
    public String imagePath;
    public List<SizeOption> sizes = new ArrayList<>();

    public static GalleryImage parse(JSONObject json) throws Exception {
        GalleryImage image = new GalleryImage();
        image.imagePath = JsonUtils.getString(json, "image_path");
        // A missing "sizes" array makes getJSONArray throw, so the whole image fails to parse
        // rather than ending up with no sizes. parse adds to the field's initial empty list.
        JSONArray sizes = json.getJSONArray("sizes");
        for (int i = 0; i < sizes.length(); i++) {
            image.sizes.add(SizeOption.parse(sizes.getJSONObject(i)));
        }
        return image;
    }
}
