package app.fragment;

import android.view.View;

import app.product2.ProductFile;

/**
 * Rebinds an upload view for another pick. pendingFileId is set first because the file lookup
 * reads it.
 */
class UploadClickListener implements View.OnClickListener {

    final UploadResultCallback resultCallback;

    UploadClickListener(UploadResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClick(View view) {
        resultCallback.fragment.pendingFileId = resultCallback.viewId;
        ProductFile file = resultCallback.fragment.findFile(resultCallback.fragment.pendingFileId);
        resultCallback.fragment.showFileChooserTitle(file.name);
    }
}
