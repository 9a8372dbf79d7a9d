/*
 * Exposes the navigationOwnerTagKey resource id as a single int constant.
 */
package app.navigation;

import com.afiat.R;

public final class TagKeys {
    public static final int tagKey = R.id.navigationOwnerTagKey;
}
