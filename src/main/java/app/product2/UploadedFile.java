/*
 * Reads one uploaded file's details from a JSON object into an UploadedFile, the object that
 * Product.attachFile hangs on a matching ProductFile.
 */
package app.product2;

import org.json.JSONObject;

import util.JsonUtils;

public class UploadedFile extends BaseModel {
    public int nameCode;
    public String type;
    public String tempName;
    public int error;
    public double size;
    public String fileName;
    public String realFileName;
    public String extension;
    public String path;
    public int fileId;
    public int optionId;
    public int count;

    /**
     * Any exception while reading makes the result null instead of a partly filled file.
     */
    public static UploadedFile parseFile(JSONObject jsonObject) {
        UploadedFile file = null;

        try {
            file = new UploadedFile();
            // The JSON key "name" is read as an int into nameCode, while the textual names come
            // from fileName and realFileName.
            file.nameCode = JsonUtils.getInt(jsonObject, "name");
            file.type = JsonUtils.getString(jsonObject, "type");
            file.tempName = JsonUtils.getString(jsonObject, "tempName");
            file.error = JsonUtils.getInt(jsonObject, "error");
            file.size = JsonUtils.getDouble(jsonObject, "size");
            file.fileName = JsonUtils.getString(jsonObject, "fileName");
            file.realFileName = JsonUtils.getString(jsonObject, "realFileName");
            file.extension = JsonUtils.getString(jsonObject, "extension");
            file.path = JsonUtils.getString(jsonObject, "path");

            file.fileId = JsonUtils.getInt(jsonObject, "file_id");
            file.optionId = JsonUtils.getInt(jsonObject, "option_id");
            // count is read only when the key exists; otherwise it keeps its default of 0.
            if (jsonObject.has("count")) {
                file.count = JsonUtils.getInt(jsonObject, "count");
            }

        } catch (Exception e) {
            file = null;
        }

        return file;
    }
}
