/*
 * Lifecycle owner that must always provide a non-null Navigator.
 */
package app.navigation;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

public interface NavigationOwner extends LifecycleOwner {
    @NonNull
    Navigator getNavigator();
}
