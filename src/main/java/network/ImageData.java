package network;

import java.io.File;

/**
 * A picked file made ready for upload by ImageReader.read.
 */
public class ImageData {
    /**
     * The name the user sees, e.g. "photo.jpg"; sent as the upload's file name.
     */
    public String name;
    /**
     * A readable local file with the content: the picked file itself, or a copy of a content Uri.
     */
    public File file;
    /**
     * The MIME type, e.g. "image/jpeg".
     */
    public String type;
}
