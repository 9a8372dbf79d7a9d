/*
 * Hosts the app's main screen. On creation it inflates the layout, runs the toolbar, drawer, badge
 * and image-chooser setup inherited from MainActivity, and opens the home fragment; when launched
 * with a go_to_notification extra, it also opens notifications. An intent delivered to an already
 * running instance replaces the stored intent and is read as a deep link. The link's last path
 * segment picks a charge, order payment, cart payment or send-cart result, and each branch shows a
 * message or navigates. onOrderSubmitted lets other code refresh the cart badge after a cart
 * becomes an order.
 */
package com.talsatra.app.talsatra.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.afiat.R;

import app.main.MainActivity;
import util.UiUtils;

public class ActivityMain extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        setupDrawer();
        setupNotificationBadge();
        setupCartBadge();
        setupImageChooser();
        openHomeFragment(true);

        // From API 23, storage access is a runtime permission. The request does not block, so the
        // setup above stands whatever the answer, which comes back under
        // REQUEST_PERMISSION_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }

        emptyHook();

        // Only the presence of the key matters; its value is never read.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("go_to_notification")) {
            openNotifications();
        }
    }

    private void emptyHook() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before handleDeepLink, which reads the data through getIntent;
        // without it, the URI of the intent that first started the activity would be parsed again.
        setIntent(intent);
        handleDeepLink();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    // Handles the payment and cart results delivered back to the app through a deep link.
    private void handleDeepLink() {
        Intent intent = getIntent();
        Uri data = intent.getData();
        // Intents without data are ignored. Segments match case-insensitively, and a segment that
        // matches no branch does nothing.
        if (data != null) {
            String lastPart = data.getLastPathSegment();

            if (lastPart.equalsIgnoreCase("charge")) {
                try {
                    // A missing status makes equalsIgnoreCase throw, and the catch turns that into
                    // the same failure message as status=false.
                    String status = data.getQueryParameter("status");
                    if (status.equalsIgnoreCase("true")) {
                        UiUtils.showMessage(context, getString(R.string.alert_charge_done));
                    } else {
                        UiUtils.showMessage(context, getString(R.string.alert_charge_failed));
                    }
                } catch (Exception e) {
                    UiUtils.showMessage(context, getString(R.string.alert_charge_failed));
                }
            } else if (lastPart.equalsIgnoreCase("pay-order")) {
                try {
                    String status = data.getQueryParameter("status");
                    if (status.equalsIgnoreCase("true")) {
                        String orderIdStr = data.getQueryParameter("order_id");
                        // For example, status=true with order_id=42 pops every fragment and opens
                        // order 42. A missing or non-numeric order_id throws NumberFormatException
                        // and shows the payment-failed message instead.
                        int orderId = Integer.parseInt(orderIdStr);

                        popAllFragments();
                        openOrderDetail(orderId);
                    } else {
                        UiUtils.showMessage(context, getString(R.string.alert_order_payment_failed));
                    }
                } catch (Exception e) {
                    UiUtils.showMessage(context, getString(R.string.alert_order_payment_failed));
                }
            } else if (lastPart.equalsIgnoreCase("cart-payment")) {
                try {
                    String status = data.getQueryParameter("status");
                    if (status.equalsIgnoreCase("true")) {
                        String cartIdStr = data.getQueryParameter("id");
                        int cartId = Integer.parseInt(cartIdStr);

                        // Unlike pay-order, success here shows a message before the stack is
                        // cleared and the cart opens.
                        UiUtils.showMessage(context, getString(R.string.alert_order_payment_success));

                        popAllFragments();
                        openCartDetail(cartId);
                    } else {
                        UiUtils.showMessage(context, getString(R.string.alert_order_payment_failed));
                    }
                } catch (Exception e) {
                    UiUtils.showMessage(context, getString(R.string.alert_order_payment_failed));
                }
            } else if (lastPart.equalsIgnoreCase("send-cart")) {
                try {
                    String status = data.getQueryParameter("status");
                    // This branch checks for null, so a missing status counts as a cancellation
                    // rather than an error.
                    if (status != null && status.equalsIgnoreCase("true")) {
                        UiUtils.showMessage(context, getString(R.string.alert_order_send_cart_success));

                        popAllFragments();
                        openSendOrders(1);
                    } else {
                        UiUtils.showMessage(context, getString(R.string.alert_order_send_cart_canceled));
                    }
                } catch (Exception e) {
                    // Any exception here shows the order-payment failure text, not a send-cart
                    // one.
                    UiUtils.showMessage(context, getString(R.string.alert_order_payment_failed));
                }
            }
        }

    }

    /**
     * A cart has become an order: the toolbar's cart count changes.
     */
    public void onOrderSubmitted() {
        // Reuses onCreate's badge setup instead of adjusting the count here.
        setupCartBadge();
    }
}
