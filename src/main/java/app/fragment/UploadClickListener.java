package app.fragment;

import android.view.View;

import models.PriceRule;

/**
 * Rebinds an upload view for another pick. pendingFileId is set first because the rule lookup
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
        PriceRule rule = resultCallback.fragment.findPriceRule(resultCallback.fragment.pendingFileId);
        resultCallback.fragment.showFileChooserTitle(rule.title);
    }
}
