/*
 * Receives the result of a file upload for a ProductOrderFragment view identified by viewId.
 * Success attaches the returned file to the product, labels the view as uploaded and records a
 * positive file count. Failure drops any recorded count, removes the view's result container, and
 * shows the errors or a generic upload error. Both outcomes rebind the view to UploadClickListener
 * so another file can be chosen.
 */
package app.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import callback.ResponseCallback;
import model.ApiResponse;
import app.product2.UploadedFile;
import util.UiUtils;

class UploadResultCallback implements ResponseCallback {

    final int viewId;
    final ProductOrderFragment fragment;

    UploadResultCallback(ProductOrderFragment fragment, int id) {
        this.viewId = id;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ApiResponse response) {
        fragment.rootView.findViewById(viewId).setOnClickListener(new UploadClickListener(this));

        if (response.success) {
            UploadedFile uploadedFile = (UploadedFile) response.data;
            fragment.product.attachFile(viewId, uploadedFile);
            PersianTextView tvState = (PersianTextView) fragment.rootView.findViewWithTag(viewId + "_state_text");
            if (tvState != null) {
                tvState.setText(fragment.getString(R.string.selected_uploaded));
            }
            // A count of zero or less leaves selectedFileCounts untouched, so an earlier count for
            // this view is kept.
            if (uploadedFile.count > 0) {
                fragment.selectedFileCounts.put(viewId, uploadedFile.count);
                fragment.updateFileCount();
            }
        } else {
            // Remove any previously added file count of this upload if any exists:
            if (fragment.selectedFileCounts.containsKey(viewId)) {
                fragment.selectedFileCounts.remove(viewId);
                fragment.updateFileCount();
            }
            // Handling the errors:
            RelativeLayout container = (RelativeLayout) fragment.rootView.findViewWithTag(viewId + "-result");
            if (container != null) {
                ViewManager parent = (ViewManager) container.getParent();
                parent.removeView(container);
            }
            if (response.errors != null && response.errors.size() > 0) {
                for (String m : response.errors) {
                    UiUtils.showMessage(fragment.context, m);
                }
            } else {
                // Unlike the option callback, a failure without error texts still shows a message.
                UiUtils.showMessage(fragment.context, fragment.getString(R.string.error_file_upload));
            }
        }
    }

    @Override
    public void onError(String message) {
        // A failed transfer takes the failure path of a refused upload, with its message.
        ApiResponse response = new ApiResponse();
        response.errors.add(message);
        onResponse(response);

    }
}
