/*
 * Reads one design of a gallery category from JSON into its id, title and server path.
 * GalleryRepository.loadItems maps each element of its reply's list through parse.
 */
package app.product2;


import org.json.JSONObject;

import util.JsonUtils;

/**
 * A design of the shop's gallery, with its picture's path on the server.
 */
public class GalleryItem extends BaseModel {
    public int id;
    public String title;
    public String path;

    /**
     * Package-private, so only code in this package, such as list(GalleryItem::parse), builds
     * items from JSON.
     */
    static GalleryItem parse(JSONObject json) {
        GalleryItem item = new GalleryItem();
        item.id = JsonUtils.getInt(json, "id");
        item.title = JsonUtils.getString(json, "title");
        item.path = JsonUtils.getString(json, "path");
        return item;
    }
}
