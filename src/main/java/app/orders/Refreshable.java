/*
 * Hook for reloading a page; OrderStatusFragment answers it by clearing its list and fetching
 * again.
 */
package app.orders;

public interface Refreshable {
    void refresh();
}
