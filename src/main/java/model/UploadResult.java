package model;

import org.json.JSONObject;

import app.product2.BaseModel;
import util.JsonUtils;

/**
 * The server's answer to a banner file upload: the size read from the file in metres, whether
 * a size could be read, and the tracking code the order later names the file by.
 */
public class UploadResult extends BaseModel {
    private double width;
    private double height;
    private boolean selected;
    private String trackingCode;

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public static UploadResult parse(Object result) {
        JSONObject json = (JSONObject) result;
        UploadResult upload = new UploadResult();
        upload.width = JsonUtils.getDouble(json, "width");
        upload.height = JsonUtils.getDouble(json, "height");
        upload.selected = JsonUtils.getBoolean(json, "selected");
        upload.trackingCode = JsonUtils.getString(json, "tracking_code");
        return upload;
    }
}
