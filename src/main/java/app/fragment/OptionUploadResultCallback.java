/*
 * Receives the result of uploading a file for one product option in ProductOrderFragment. On
 * success it marks the option selected with the returned data and labels it uploaded. On failure
 * it deselects the option, removes its state container and shows each error. Either way it rebinds
 * the option view for another pick and recomputes the price.
 */
package app.fragment;

import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.afiat.R;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import callback.ResponseCallback;
import model.ApiResponse;
import util.UiUtils;

class OptionUploadResultCallback implements ResponseCallback {

    final int optionId;

    final ProductOrderFragment fragment;

    OptionUploadResultCallback(ProductOrderFragment fragment, int id) {
        this.optionId = id;
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ApiResponse response) {
        // Rebinding comes first, so the option can be picked again even when this upload failed.
        fragment.rootView.findViewById(optionId).setOnClickListener(new OptionUploadClickListener(this));

        if (response.success) {
            fragment.product.selectOptionItem(optionId, true, response.data);
            // State views are found by a tag built from the option id; for example, option 12 uses
            // "12_state_text_option".
            PersianTextView tvState = (PersianTextView) fragment.rootView.findViewWithTag(optionId + "_state_text_option");
            if (tvState != null) {
                tvState.setText(fragment.getString(R.string.selected_uploaded));
            }
        } else {
            fragment.product.selectOptionItem(optionId, false, null);
            RelativeLayout container = (RelativeLayout) fragment.rootView.findViewWithTag(optionId + "_state_container_option");
            if (container != null) {
                ViewManager parent = (ViewManager) container.getParent();
                parent.removeView(container);
            }
            if (response.errors != null && response.errors.size() > 0) {
                for (String m : response.errors) {
                    UiUtils.showMessage(fragment.context, m);
                }
            }
        }

        fragment.updatePrice();
    }

    @Override
    public void onError(String message) {
        // A failed transfer takes the failure path of a refused upload, with its message.
        ApiResponse response = new ApiResponse();
        response.errors.add(message);
        onResponse(response);

    }
}
