package com.pribenia.commsdk.ui;

import com.pribenia.commsdk.model.PushModel;

public interface EndDialogListener {
    /**
     * viewId is the clicked view's resource id, not a slot number.
     */
    public void onDownload(int viewId, PushModel model);
    public void onYes();
    public void onMore();
    public void onNo();
}
