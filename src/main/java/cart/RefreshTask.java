package cart;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    final CartFragment fragment;
    final int quantity;
    final int position;

    RefreshTask(CartFragment fragment, int position, int quantity) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.quantity = quantity;
    }

    @Override
    public void run() {
        // Timer threads must not touch views, so the update moves to the UI thread.
        this.fragment.hostActivity.runOnUiThread(new UiRunnable(this));
    }
}
