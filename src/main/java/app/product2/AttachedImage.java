package app.product2;

import android.net.Uri;

/**
 * A file the user picked for an option, before and while it is sent.
 */
public class AttachedImage {
    private final Uri uri;
    private final String name;

    public AttachedImage(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
