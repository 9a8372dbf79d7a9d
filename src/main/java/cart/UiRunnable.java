/*
 * Runnable posted to the UI thread; it sends the quantity update held by its RefreshTask.
 */
package cart;

class UiRunnable implements Runnable {

    final RefreshTask refreshTask;

    UiRunnable(RefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void run() {
        refreshTask.fragment.updateItemQuantity(this.refreshTask.itemId, this.refreshTask.quantity);
    }
}
