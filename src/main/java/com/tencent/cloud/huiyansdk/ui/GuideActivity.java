/*
 * Shows the consent page that comes before face verification and decides when the user may go on.
 * onCreate restores the agree box from the "isChecked" extra, binds five views to
 * PageClickListener with indexes 0 to 4, and starts a timer with AGREE_DELAY_MS. proceedToVerify
 * is also called by QueryResultCallback when a result query is answered. It refuses while a
 * visible box is unchecked, and otherwise opens iKycActivity and finishes this page. The back key
 * goes through the same handler as the back button.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.caltetro.wedo.R;
import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;
import com.tencent.cloud.huiyansdkface.facelight.ui.base.FaceUiController;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * The guide (consent) page: the protocol, the agree box and button, which proceed to the face
 * page's host once the box is checked.
 */
public class GuideActivity extends Activity implements FaceUiController {
    /** Time before the agree area shows. */
    public static final long AGREE_DELAY_MS = 1000L;

    /**
     * QueryResultCallback reads this to mark the process finished and to reach the result
     * listener.
     */
    public b_2 sdkManager;
    /** When the page last stopped (elapsed ms); 0 before it ever stopped. */
    public long stopTime;
    public boolean jumpedToProtocol;
    /**
     * Kept in step with the box by the listener set in onCreate.
     */
    public boolean isChecked;
    public CheckBox agreeCheckBox;
    /**
     * Starts at 1 when the page opens already checked, else 0.
     */
    public int checkClickCount;
    public View delayedView;
    public View loadingLayout;
    private CloudFaceCountDownTimer delayTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbcf_guide_activity);
        sdkManager = b_2.getInstance();
        // ProtocalActivity sets this extra when its back key returns here, so the box survives the
        // round trip; a missing extra means unchecked.
        isChecked = getIntent().getBooleanExtra("isChecked", false);
        agreeCheckBox = findViewById(R.id.wbcf_guide_check);
        agreeCheckBox.setChecked(isChecked);
        checkClickCount = isChecked ? 1 : 0;
        agreeCheckBox.setOnCheckedChangeListener((box, checked) -> isChecked = checked);
        delayedView = findViewById(R.id.wbcf_guide_delayed);
        loadingLayout = findViewById(R.id.wbcf_guide_loading);
        // Indexes 0 to 4 choose the action inside PageClickListener; ProtocalActivity's back
        // button uses 5.
        findViewById(R.id.wbcf_guide_agree).setOnClickListener(new PageClickListener(this, 0));
        findViewById(R.id.wbcf_guide_protocol).setOnClickListener(new PageClickListener(this, 1));
        findViewById(R.id.wbcf_guide_back).setOnClickListener(new PageClickListener(this, 2));
        findViewById(R.id.wbcf_guide_check_layout).setOnClickListener(new PageClickListener(this, 3));
        findViewById(R.id.wbcf_guide_check_text).setOnClickListener(new PageClickListener(this, 4));
        // Kept in a field so onDestroy can cancel it; id 1 sets it apart from
        // QueryResultCallback's timer, which uses 0.
        delayTimer = new LoadingCountDownTimer(1, this, AGREE_DELAY_MS, AGREE_DELAY_MS).start();
        KycWaSDK.getInstance().trackCustomKVEvent(getApplicationContext(), "authpage_enter", null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        stopTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delayTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Uses the back button's handler (index 2) with a null view.
        new PageClickListener(this, 2).onClick(null);
    }

    /** Goes on to the face page's host, only with the agree box checked (when it shows). */
    public static void proceedToVerify(GuideActivity activity) {
        // The query callback can arrive after the page has started finishing.
        if (activity.isFinishing()) {
            return;
        }
        // Only a visible box blocks. A GONE box lets the user pass unchecked; a visible, unchecked
        // box shows the toast and the page stays.
        if (activity.agreeCheckBox.getVisibility() != View.GONE && !activity.agreeCheckBox.isChecked()) {
            WLogger.d("GuideActivity", "protocol not agreed");
            Toast.makeText(activity, "请先阅读并同意授权协议", Toast.LENGTH_SHORT).show();
            return;
        }
        KycWaSDK.getInstance().trackCustomKVEvent(activity.getApplicationContext(), "authpage_to_verify", null, null);
        activity.startActivity(new Intent(activity, iKycActivity.class));
        // Zero animations make the switch to the next page instant.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
