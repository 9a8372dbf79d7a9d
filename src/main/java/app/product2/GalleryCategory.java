/*
 * Parses a gallery's category tree, where each category holds its own children parsed the same
 * way. loadCategories loads the top level from the server by gallery id. flatten then walks that
 * tree depth first and returns one list whose names show each category's depth.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import callback.ResponseCallback;
import util.JsonUtils;

/**
 * A category of one of the shop's galleries, with its subcategories.
 */
public class GalleryCategory extends BaseModel {
    public int id;
    public String name;
    public List<GalleryCategory> children;

    private static GalleryCategory parse(JSONObject json) throws Exception {
        GalleryCategory category = new GalleryCategory();
        category.id = JsonUtils.getInt(json, "id");
        category.name = JsonUtils.getString(json, "name");
        // Recurses through the same list parser, so every level is read alike. "children" must be
        // present as an array, empty on a leaf, or getJSONArray throws.
        category.children = (List<GalleryCategory>) list(GalleryCategory::parse).parse(json.getJSONArray("children"));
        return category;
    }

    /** data: the gallery's top categories (List of GalleryCategory), each with its children. */
    public static void loadCategories(int galleryId, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("gallery_id", galleryId);
        // The gallery id goes under gallery_id, and each element of the reply's list is parsed
        // into a category together with its whole subtree.
        post(context, ApiUrls.galleryCategories, values, list(GalleryCategory::parse), callback);
    }

    /** The tree in order, each name after prefix once per level: "a", "-b", "--c". */
    public static List<GalleryCategory> flatten(List<GalleryCategory> categories, String prefix, int depth) {
        List<GalleryCategory> flat = new ArrayList<>();
        for (GalleryCategory category : categories) {
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                name.append(prefix);
            }
            // Writes the prefixed name back into the category itself, so the tree's own objects
            // change. Flattening the same tree twice with prefix "-" turns a second-level "b" into
            // "-b" and then into "--b".
            category.name = name + category.name;
            flat.add(category);
            // The children follow their parent right away, one level deeper. For a with child b,
            // which has child c, the list is a, -b, --c.
            flat.addAll(flatten(category.children, prefix, depth + 1));
        }
        return flat;
    }
}
