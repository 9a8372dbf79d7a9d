/*
 * Turns a picked Uri into an ImageData. The display name comes from the content provider or the
 * Uri. A readable local File is either the file itself or a cache copy of the content. The MIME
 * type comes from decoding the image, from the resolver or from the name's extension. read returns
 * null when no local file can be made or an image does not decode. getImageDirectory gives the
 * camera's folder: external app storage when available, otherwise internal files.
 */
package image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import network.ImageData;

/**
 * Turns a picked file (a content or file Uri) into the ImageData an upload sends, and names the
 * folder where the camera's photo is written.
 */
public class ImageReader {
    /**
     * Used for the resolver, the cache folder and the app's file folders.
     */
    private final Context context;

    public ImageReader(Context context) {
        this.context = context;
    }

    /**
     * The folder for the camera's temp photo. res/xml/provider_paths.xml covers it, so the
     * FileProvider can hand the file to the camera.
     */
    public String getImageDirectory() {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            // getExternalFilesDir returns null when shared storage isn't available, so internal
            // files are the fallback.
            directory = context.getFilesDir();
        }
        // The result is ignored; a folder that already exists is fine.
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    /**
     * Returns null when the Uri can't be read. With isImage (the camera's photo) the content must
     * decode as an image, e.g. a photo the camera never wrote is refused; its type is the image's.
     */
    public ImageData read(Uri uri, boolean isImage) {
        ImageData imageData = new ImageData();
        // The name is read first because the cache copy is stored under it.
        imageData.name = displayName(uri);
        imageData.file = localFile(uri, imageData.name);
        if (imageData.file == null) {
            return null;
        }

        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, giving size and type without loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageData.file.getPath(), options);
            // A file that doesn't decode, such as an empty photo file, leaves outWidth at -1 and
            // outMimeType null.
            if (options.outWidth <= 0 || options.outMimeType == null) {
                return null;
            }
            imageData.type = options.outMimeType;
        } else {
            imageData.type = mimeType(uri, imageData.name);
        }
        return imageData;
    }

    private String displayName(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A missing row or a null name falls through to the Uri's last segment.
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // The provider does not tell; fall back to the Uri's own name.
            }
        }
        // This can be null for a Uri with no path; new File(folder, null) then throws, and
        // localFile returns null.
        return uri.getLastPathSegment();
    }

    private String mimeType(Uri uri, String name) {
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The provider's own type is taken before the extension is tried.
            type = context.getContentResolver().getType(uri);
        }
        if (type == null && name != null && name.lastIndexOf('.') >= 0) {
            // "Scan.PDF" gives "pdf", which MimeTypeMap maps to application/pdf.
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // An unknown type falls back to generic binary.
        return type != null ? type : "application/octet-stream";
    }

    /**
     * A file Uri is used as it is; content is copied into the cache folder, since a content Uri
     * can be read only through the resolver and the upload runs later on another thread. The copy
     * keeps the picked file's name (a request sends a file under its name and guesses its type
     * from it), in a folder of its own so that picks of the same name don't meet.
     */
    private File localFile(Uri uri, String name) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // A file Uri pointing to a missing or unreadable file gives null, so read returns
            // null.
            return file.isFile() && file.canRead() ? file : null;
        }
        // Any scheme other than file, content included, is read through the resolver below.
        File copy = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // nanoTime gives each pick its own folder inside the cache directory.
            File folder = new File(context.getCacheDir(), "upload_" + System.nanoTime());
            folder.mkdir();
            copy = new File(folder, name);
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int count;
                // The content is copied in 8 KB chunks until the end of the stream.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // Returning inside the try closes both streams before the caller gets the file.
            return copy;
        } catch (IOException | RuntimeException e) {
            // Only a partly written file is deleted; the folder made for it stays.
            if (copy != null) {
                copy.delete();
            }
            return null;
        }
    }
}
