/*
 * Shows the consent page before an NFC scan and sends the consent to the server. The start button
 * does nothing until the box is checked. It then builds the upload URL from NfcParams and sends it
 * through the SDK's HTTP client, and the button stays disabled while the request runs. A reply
 * with code "0" opens NfcActivity; other replies and failures show a toast and leave the page
 * open. The ended flag makes the page end only once, by scan or by cancel, so back, the left
 * button and onDestroy report at most one cancel.
 */
package com.tencent.cloud.huiyansdknfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.net.AuthUploadRequest;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The consent page that comes before the scan when the login reply asks for consent (needAuth
 * "1"). It names the protocol; once the user has agreed and the consent is uploaded it opens
 * NfcActivity. Leaving it (button, back key, or the page going away) ends the recognition as a
 * user cancel, 600101.
 */
public class NfcGuideActivity extends Activity implements View.OnClickListener {
    /** Consent upload, under the login's base URL; app_id, version and order_no are appended. */
    static final String AUTH_UPLOAD_PATH = "/api/server/nfcauthupload";

    private CheckBox agreeBox;
    private Button startButton;
    /**
     * Blocks a second upload while one is running.
     */
    private boolean uploading = false;
    // Set once the page has ended by opening the scan or by a cancel.
    private boolean ended = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_nfc_guide_activity);
        WbCloudNfcSDK sdk = WbCloudNfcSDK.getInstance();
        // An empty protocol name from the SDK falls back to a default title in both the text and
        // the consent line.
        String protocolName = TextUtils.isEmpty(sdk.getProtocolName()) ? "个人信息授权协议" : sdk.getProtocolName();

        findViewById(R.id.wb_nfc_guide_left_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.wb_nfc_guide_title_text1)).setText("身份证NFC识别");
        ((TextView) findViewById(R.id.wb_nfc_guide_title_text3)).setText(
                TextUtils.isEmpty(sdk.getProtocolCorpName())
                        ? "识别需读取您的身份证信息"
                        : "识别需读取您的身份证信息，由" + sdk.getProtocolCorpName() + "处理");
        agreeBox = findViewById(R.id.wb_nfc_guide_cb);
        TextView details = findViewById(R.id.wb_nfc_guide_details);
        details.setText("我已阅读并同意《" + protocolName + "》");
        details.setOnClickListener(this);
        startButton = findViewById(R.id.wb_nfc_guide_btn);
        startButton.setText("同意并开始");
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wb_nfc_guide_left_button) {
            cancel();
        } else if (id == R.id.wb_nfc_guide_details) {
            // Tapping the consent text toggles the box, like tapping the box.
            agreeBox.toggle();
        } else if (id == R.id.wb_nfc_guide_btn) {
            // An unchecked box shows a toast and sends nothing.
            if (!agreeBox.isChecked()) {
                Toast.makeText(this, "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
                return;
            }
            uploadConsent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super still runs, so the usual back handling follows; ended is already set, so the
            // later onDestroy reports nothing more.
            cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // A page that goes away without an outcome still ends the recognition, so the next start
        // is not refused as a duplicate.
        cancel();
        super.onDestroy();
    }

    private void uploadConsent() {
        // No upload after the page has ended, nor while one is running.
        if (uploading || ended) {
            return;
        }
        uploading = true;
        // Stays disabled until onFinish, so repeat taps cannot queue uploads.
        startButton.setEnabled(false);
        String url;
        try {
            // Each value is URL-encoded, so an order number "A B" is sent as "A+B"; a null value
            // becomes the text "null".
            url = AUTH_UPLOAD_PATH + "?app_id=" + URLEncoder.encode(String.valueOf(NfcParams.getAppId()), "UTF-8")
                    + "&version=" + URLEncoder.encode(String.valueOf(NfcParams.getVersion()), "UTF-8")
                    + "&order_no=" + URLEncoder.encode(String.valueOf(NfcParams.getOrderNo()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = AUTH_UPLOAD_PATH;
        }
        AuthUploadRequest.requestExec(WbCloudNfcSDK.getInstance().getWeOkHttp(), url,
                new WeReq.Callback<AuthUploadRequest.AuthUploadResponse>() {
                    @Override
                    public void onStart(WeReq req) {
                    }

                    @Override
                    public void onSuccess(WeReq req, AuthUploadRequest.AuthUploadResponse response) {
                        // Only code "0" moves on; a null reply or any other code shows an error.
                        if (response != null && "0".equals(response.code)) {
                            startScan();
                        } else {
                            WLogger.w("NfcGuideActivity", "consent upload refused: "
                                    + (response == null ? null : response.code + " " + response.msg));
                            // The server's message is shown when it has one, else a generic
                            // network message.
                            showError(response == null || TextUtils.isEmpty(response.msg)
                                    ? "网络不给力，请稍后重试" : response.msg);
                        }
                    }

                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType type, int code, String msg, IOException e) {
                        WLogger.e("NfcGuideActivity", "consent upload failed: " + type + "," + code + "," + msg);
                        showError("网络不给力，请稍后重试");
                    }

                    @Override
                    public void onFinish() {
                        uploading = false;
                        // An ended page keeps the button disabled.
                        if (!ended) {
                            startButton.setEnabled(true);
                        }
                    }
                });
    }

    private void showError(String msg) {
        // Toasts are dropped once the page has ended or is closing.
        if (!ended && !isFinishing()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void startScan() {
        if (ended || isFinishing()) {
            return;
        }
        // Set before the scan opens, so the onDestroy that follows finish() reports no cancel.
        ended = true;
        startActivity(new Intent(this, NfcActivity.class));
        finish();
    }

    private void cancel() {
        // Runs once per page, so back followed by onDestroy reports one cancel.
        if (ended) {
            return;
        }
        ended = true;
        WbCloudNfcSDK sdk = WbCloudNfcSDK.getInstance();
        // 600101 with the order and certificate ids from NfcParams goes to the listener, tagged
        // "guide_cancel".
        sdk.notifyResultListener(sdk.getNfcResultListener(), new WBNfcResult(sdk.getNfcType(), "600101",
                "用户取消操作", NfcParams.getOrderNo(), NfcParams.getOcrCertId(), null), "guide_cancel");
        sdk.resetCanDoNfcSdkRecognise();
        // Called from onDestroy, the page is already finishing, so finish() is not repeated.
        if (!isFinishing()) {
            finish();
        }
    }
}
