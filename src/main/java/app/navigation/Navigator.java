package app.navigation;

/** Moves between the app's screens for the views of a NavigationOwner. */
public interface Navigator {
}
