package app.fragment;

/**
 * Single query for whether the implementer is currently enabled.
 */
public interface SelectionAware {
    boolean isEnabled();
}
