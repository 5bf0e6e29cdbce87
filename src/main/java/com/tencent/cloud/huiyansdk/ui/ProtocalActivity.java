/*
 * Shows the protocol text, a string resource rendered as HTML in a WebView, and carries the guide
 * page's agree-box state while it is open. Certificate errors during the load raise a dialog whose
 * two buttons are bound to the error handler through SslDialogClickListener with indexes 0 and 1.
 * The page's back button is bound to PageClickListener with index 5. returnCancelResult builds the
 * 41000 cancel result for the result listener.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltetro.wedo.R;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;
import com.tencent.cloud.huiyansdkface.facelight.ui.base.FaceUiController;

import java.util.Properties;

/**
 * The protocol page. Its own back button leaves the SDK with a cancel result; the system back
 * key returns to the guide page with the agree box as it was.
 */
public class ProtocalActivity extends Activity implements FaceUiController {
    public WebView webView;
    /**
     * Not changed here; only handed back to the guide page on the back key.
     */
    private boolean isChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbcf_protocol_activity);
        // Defaults to false when the launching intent lacks the extra.
        isChecked = getIntent().getBooleanExtra("isChecked", false);
        webView = findViewById(R.id.wbcf_protocol_webview);
        webView.setOnLongClickListener(new ConsumeLongClickListener());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler goes only to the dialog's button listeners, so the load's outcome
                // waits on the user's choice.
                new AlertDialog.Builder(ProtocalActivity.this)
                        .setMessage("证书校验失败，是否继续？")
                        .setPositiveButton("继续", new SslDialogClickListener(handler, 0))
                        .setNegativeButton("取消", new SslDialogClickListener(handler, 1))
                        .show();
            }
        });
        // The charset is also in the MIME type, so the HTML's non-ASCII text decodes as UTF-8.
        webView.loadData(getString(R.string.wbcf_protocol_html), "text/html; charset=utf-8", "utf-8");
        findViewById(R.id.wbcf_protocol_back).setOnClickListener(new PageClickListener(this, 5));
    }

    @Override
    public void onBackPressed() {
        // Starts a new guide page instead of returning to an existing one, handing isChecked back
        // so its onCreate restores the box.
        startActivity(new Intent(this, GuideActivity.class).putExtra("isChecked", isChecked));
        overridePendingTransition(0, 0);
        finish();
    }

    /** Tells the result listener that the user left the SDK from this page. */
    public void returnCancelResult() {
        b_2 manager = b_2.getInstance();
        // Set before the listener check, so the process counts as finished even when nobody is
        // told.
        manager.setFinished(true);
        if (manager.getResultListener() == null) {
            return;
        }
        WbFaceError error = new WbFaceError();
        error.setDomain("WBFaceErrorDomainNativeProcess");
        // Code 41000 with this reason marks a cancel from the top-left back button of the protocol
        // page.
        error.setCode("41000");
        error.setDesc("用户取消");
        error.setReason("左上角返回键：用户授权详情页中取消");
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(false);
        result.setOrderNo(manager.getOrderNo());
        result.setError(error);
        Properties properties = new Properties();
        properties.setProperty("errorDesc", error.toString());
        // The error is tracked before the listener hears of it.
        manager.trackErrorEvent(getApplicationContext(), "41000", properties);
        manager.getResultListener().onFinish(result);
    }
}
