/*
 * Builds a gallery from the server's JSON: first its id and title, then each element of its images
 * array as a GalleryImage, in the array's order. getImages returns the same final list that parse
 * fills, so every caller shares it and can change it.
 */
package app.product2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import util.JsonUtils;

/**
 * One gallery (a category of ready designs) of a product, with its images.
 */
public class Gallery extends BaseModel {
    private int id;
    private String title;
    private final List<GalleryImage> images = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public static Gallery parse(JSONObject json) throws Exception {
        Gallery gallery = new Gallery();
        gallery.id = JsonUtils.getInt(json, "id");
        gallery.title = JsonUtils.getString(json, "title");
        // getJSONArray throws when "images" is missing or is not an array. A gallery with no
        // designs must still carry an empty array, and the failure leaves parse through its throws
        // clause.
        JSONArray images = json.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            gallery.images.add(GalleryImage.parse(images.getJSONObject(i)));
        }
        return gallery;
    }
}
