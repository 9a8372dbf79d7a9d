package app.product2;

import android.net.Uri;

/**
 * A file picked for a file option, known to its option group by its name until uploaded.
 */
public class AttachedImage {
    public final Uri uri;
    private final String name;

    public AttachedImage(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
