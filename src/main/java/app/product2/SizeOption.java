/*
 * Holds a banner size and its selection state for the size list. parse builds preset sizes from a
 * gallery image's JSON, while a plain new SizeOption stays a non-preset custom size whose sides
 * the setters fill in.
 */
package app.product2;

import org.json.JSONObject;

import util.JsonUtils;

/**
 * A banner's size in metres: a preset size of a gallery image, the size read from an uploaded
 * file, or the custom size the user types (a new SizeOption, which is not preset).
 */
public class SizeOption extends BaseModel {
    public double width;
    public double height;
    /** A preset size fills the width and height fields of the details step. */
    public boolean preset;
    /** The preset size can't be changed on the details step. */
    public boolean locked;
    /**
     * Kept private behind accessors; the size list clears it on every size before reporting a tap
     * and reads it to choose the highlight.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /** A size of a gallery image: {"width":..,"height":..,"locked":..}; always preset. */
    public static SizeOption parse(JSONObject json) {
        SizeOption size = new SizeOption();
        size.width = JsonUtils.getDouble(json, "width");
        size.height = JsonUtils.getDouble(json, "height");
        size.locked = JsonUtils.getBoolean(json, "locked");
        size.preset = true;
        return size;
    }
}
