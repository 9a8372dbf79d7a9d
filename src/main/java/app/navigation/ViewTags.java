/*
 * Stores a NavigationOwner on a view in its keyed tag, under TagKeys.tagKey.
 */
package app.navigation;

import android.view.View;

public final class ViewTags {

    /**
     * Overwrites any owner already tagged on the view; passing null clears it.
     */
    public static void setNavigationOwner(View view, NavigationOwner owner){
        view.setTag(TagKeys.tagKey, owner);
    }

}
