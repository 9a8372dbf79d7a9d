/*
 * Uploads and removes the files of product wizard file options. Both methods wrap the caller's
 * callback. Before passing the response on, the wrapper writes the option id into
 * ApiResponse.optionId and the file's name into ApiResponse.message, so the caller can tell which
 * option a reply belongs to. Errors pass through unchanged.
 */
package model;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import app.product2.BaseModel;
import app.product2.UploadedFile;
import callback.ResponseCallback;
import network.ImageData;

/**
 * Files of file options in the product wizard: upload one, remove one. The reply's id is the
 * option item and value the file's key (its name), as the option group knows the file.
 */
public class ProductApi extends BaseModel {

    /** data is the stored UploadedFile. */
    public static void uploadOptionFile(final int productId, final int optionId, final String fileName, ImageData file,
                                        Context context, final ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("option_id", optionId);
        upload(context, ApiUrls.bannerOptionFileUpload, values, "file", file,
                result -> UploadedFile.parseFile((JSONObject) result), new ResponseCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        // These two values come from this call's arguments, not from the parsed
                        // reply.
                        response.optionId = optionId;
                        response.message = fileName;
                        callback.onResult(response);
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                });
    }

    /** data is Boolean true when the file was removed. */
    public static void removeOptionFile(int productId, int groupId, String code, String fileType, Context context,
                                        final ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("group_id", groupId);
        values.put("code", code);
        values.put("file_type", fileType);
        post(context, ApiUrls.bannerOptionFileRemove, values, null, new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // The fields are read only on success, and a failed response is passed on
                // untouched. On success the JSON in data is replaced by the removed flag, so
                // callers see a Boolean and take the option id and file name from optionId and
                // message.
                if (response.success) {
                    JSONObject result = (JSONObject) response.data;
                    response.optionId = result.optInt("option_id");
                    response.message = result.optString("name");
                    response.data = result.optBoolean("removed");
                }
                callback.onResult(response);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
