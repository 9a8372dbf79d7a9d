package image;

import com.squareup.picasso.Callback;

/**
 * Told when Picasso has loaded an image into its view, or failed to.
 */
public interface ImageLoadCallback extends Callback {
}
