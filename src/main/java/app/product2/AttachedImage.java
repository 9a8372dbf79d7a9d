/*
 * Pairs a picked content Uri and its display name with an optional local File copy; only the
 * four-argument constructor sets that copy, and nothing changes it afterwards.
 */
package app.product2;

import android.net.Uri;

import java.io.File;

/**
 * A file the user picked for an option, before and while it is sent.
 */
public class AttachedImage {
    private final Uri uri;
    private final String name;
    /** The readable local copy, for forms that send their files together (price requests). */
    private File file;

    public AttachedImage(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    /** type is the MIME type ImageReader found; the request guesses it again from the file. */
    public AttachedImage(Uri uri, String name, File file, String type) {
        this(uri, name);
        this.file = file;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
