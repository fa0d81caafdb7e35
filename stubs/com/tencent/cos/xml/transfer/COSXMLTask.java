// Stand-in for the Tencent Cloud COS Android SDK (com.qcloud.cos:cos-android), which the package
// registry does not serve. Base of transfer tasks: listeners, state, cancel.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;

public abstract class COSXMLTask {
    protected volatile CosXmlProgressListener progressListener;
    protected volatile CosXmlResultListener resultListener;
    protected volatile TransferStateListener stateListener;
    protected volatile TransferState state = TransferState.WAITING;

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
        if (listener != null) listener.onStateChanged(state);
    }

    protected void setState(TransferState newState) {
        state = newState;
        TransferStateListener l = stateListener;
        if (l != null) l.onStateChanged(newState);
    }

    /** Stops the transfer; no result is reported afterwards. */
    public void cancel() {
        if (state != TransferState.COMPLETED && state != TransferState.FAILED) {
            setState(TransferState.CANCELED);
        }
    }
}
