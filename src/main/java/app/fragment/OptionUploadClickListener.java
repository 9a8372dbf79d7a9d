/*
 * Re-arms an option's upload view: it marks that option as pending on the fragment, then shows the
 * file chooser titled with the option's file name.
 */
package app.fragment;

import android.view.View;

import app.product2.ProductFile;

class OptionUploadClickListener implements View.OnClickListener {

    final OptionUploadResultCallback resultCallback;

    OptionUploadClickListener(OptionUploadResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClick(View view) {
        resultCallback.fragment.pendingOptionId = resultCallback.optionId;
        ProductFile file = resultCallback.fragment.findFile(resultCallback.optionId);
        resultCallback.fragment.showFileChooserTitle(file.name);
    }
}
