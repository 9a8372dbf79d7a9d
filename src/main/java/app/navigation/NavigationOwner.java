package app.navigation;

import androidx.annotation.NonNull;
import androidx.lifecycle.m_2;

/**
 * Supplies the Navigator for its views; getNavigator must not return null.
 */
public interface NavigationOwner extends m_2 {
    @NonNull
    Navigator getNavigator();
}
