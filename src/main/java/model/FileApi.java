/*
 * Wraps the design-file upload. uploadFile sends the product id as the form field product_id and
 * the file under the field name file, and UploadResult.parse reads the reply.
 */
package model;

import android.content.ContentValues;
import android.content.Context;

import api.ApiUrls;
import app.product2.BaseModel;
import callback.ResponseCallback;
import network.ImageData;

/**
 * Uploads the design file of a product wizard order.
 */
public class FileApi extends BaseModel {

    /** Sends the file for product itemId; data is the UploadResult (size read and tracking code). */
    public static void uploadFile(int itemId, ImageData file, Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("product_id", itemId);
        upload(context, ApiUrls.bannerUpload, values, "file", file, UploadResult::parse, callback);
    }
}
