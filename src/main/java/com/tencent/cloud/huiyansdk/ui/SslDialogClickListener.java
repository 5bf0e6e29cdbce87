/*
 * Answers the SSL error dialog for a WebView load: mode 0 continues loading despite the
 * certificate error, and any other mode cancels the load, whichever dialog button was pressed.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslDialogClickListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;
    public final int             mode;

    public SslDialogClickListener(SslErrorHandler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0:
                handler.proceed();
                break;
            default:
                handler.cancel();
                break;
        }
    }
}
