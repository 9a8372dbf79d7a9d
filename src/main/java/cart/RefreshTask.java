/*
 * TimerTask that, once the debounce delay ends, passes its stored item id and quantity to the UI
 * thread through UiRunnable.
 */
package cart;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    final CartFragment fragment;
    final int quantity;
    final int itemId;

    RefreshTask(CartFragment fragment, int itemId, int quantity) {
        super();
        this.fragment = fragment;
        this.itemId = itemId;
        this.quantity = quantity;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread; runOnUiThread is needed because updateItemQuantity touches
        // views.
        this.fragment.hostActivity.runOnUiThread(new UiRunnable(this));
    }
}
