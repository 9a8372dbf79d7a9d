package app.fragment;

/**
 * Lets the screen on show handle a Back press before the host pops it; true when it has.
 */
public interface SelectionAware {
    boolean handleBackPressed();
}
