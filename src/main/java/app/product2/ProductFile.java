/*
 * Models the file slots of a product's order form and sends the files for them. parseList reads
 * the slots; uploadSizedFile and uploadOptionFile send an ImageData through upload to two
 * endpoints and turn the reply into an UploadedFile with parseUploaded; removeOptionFile posts an
 * option's file for removal. The option calls wrap the caller's callback so that each reply
 * carries which option and which file it was about. That lets one callback serve several uploads
 * in flight at once.
 */
package app.product2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import com.afiat.R;

import api.ApiUrls;
import callback.ResponseCallback;
import model.ApiResponse;
import network.ImageData;
import util.JsonUtils;

/**
 * A file slot of a product's order form, and the uploads of the form's files.
 */
public class ProductFile extends BaseModel {
    public int id;
    public String name;
    public boolean required;
    /** The upload for this slot, or null. */
    public UploadedFile uploadedFile;

    public static List<ProductFile> parseList(JSONArray array) throws Exception {
        return (List<ProductFile>) list(json -> {
            ProductFile file = new ProductFile();
            file.id = JsonUtils.getInt(json, "id");
            file.name = JsonUtils.getString(json, "name");
            file.required = JsonUtils.getBoolean(json, "required");
            return file;
        }).parse(array);
    }

    /** The text of the slot's upload button. */
    public String getLabel(Context context) {
        return context.getString(R.string.choose_file);
    }

    /**
     * Shared reply parser of both uploads; the reply's data must be a JSONObject or the cast
     * throws ClassCastException.
     */
    private static Object parseUploaded(Object result) {
        return UploadedFile.parseFile((JSONObject) result);
    }

    /** Uploads the file of a file slot with the order's two sides; data: the UploadedFile. */
    public static void uploadSizedFile(int productId, int fileId, double width, double height, ImageData file,
                                       Context context, ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("file_id", fileId);
        values.put("width", width);
        values.put("height", height);
        // The file is sent under the name file, alongside the values above.
        upload(context, ApiUrls.productUploadFile, values, "file", file, ProductFile::parseUploaded, callback);
    }

    /**
     * Uploads a file of a file option; data: the UploadedFile. The reply also carries the option
     * (optionId) and the file's name (message), success or not.
     */
    public static void uploadOptionFile(int productId, final int optionId, Uri uri, final ImageData file,
                                        Context context, final ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("option_id", optionId);
        upload(context, ApiUrls.productUploadOptionFile, values, "file", file, ProductFile::parseUploaded, new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // Tags the reply with the option and the file name before handing it on, so the
                // caller can match concurrent uploads to their option and line; this happens on
                // success and on a failed reply alike.
                response.optionId = optionId;
                response.message = file.name;
                callback.onResult(response);
            }

            @Override
            public void onError(String message) {
                // Transport failures are passed on as they are, without the option or the file
                // name.
                callback.onError(message);
            }
        });
    }

    /**
     * Removes a file option's file (value: its name, name: its uploaded path); data: Boolean,
     * optionId: the option, message: the file's name.
     */
    public static void removeOptionFile(int productId, final int optionId, String value, String name,
                                        Context context, final ResponseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("option_id", optionId);
        values.put("value", value);
        values.put("name", name);
        // No parser is given, so the reply goes on as post builds it; the wrapper then stamps the
        // option id and the file name (value) on it.
        post(context, ApiUrls.productOptionText, values, null, new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                response.optionId = optionId;
                response.message = value;
                callback.onResult(response);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
