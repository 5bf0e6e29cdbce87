/*
 * Turns a Message into a callback result. A what of -1 always means success. Otherwise a non-empty
 * String in obj is reported as a failure, and an empty or null obj counts as success.
 */
package com.valnoto.idocr.eid;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class ResultHandler extends Handler {

    public EidOpenCallback callback;

    public ResultHandler(EidOpenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != -1) {
            String errorMessage = (String) msg.obj;
            if (!TextUtils.isEmpty(errorMessage)) {
                callback.onFailed(errorMessage);
                return;
            }
        }
        callback.onSuccess();
    }
}
