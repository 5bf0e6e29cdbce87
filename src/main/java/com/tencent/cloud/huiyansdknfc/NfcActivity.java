/*
 * Runs one NFC identity-document read on a full-screen page. It checks NFC permission and the NFC
 * switch, enables reader mode while the page is resumed, and hands the first discovered tag to the
 * card SDK on a background handler thread, using the ID-card or travel-permit read according to
 * the configured NFC type. The SDK's success or failure is uploaded to a server endpoint together
 * with an encrypted key, and the decrypted server verdict becomes resultCode/resultMsg. A success
 * plays a finish animation, and the page normally ends only when both the upload and that
 * animation are done; failures carry no request id and end in a retry dialog that restarts the
 * flow. Atomic flags (readingFlag, outcomeStarted) and the sessionId counter keep late SDK
 * callbacks, duplicate tags and stale animation steps from acting on newer state, and finishSdk
 * stops endAniAndExit from reporting more than once.
 */
package com.tencent.cloud.huiyansdknfc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoto.idocr.sdk.EidLinkSE;
import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.idocr.sdk.listener.OnGetResultListener;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.net.GetNfcResultEn;
import com.tencent.cloud.huiyansdknfc.net.NfcResult;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

public class NfcActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned only in startReaderMode, not by initNfcAdapter, so disableReaderMode and
     * ignoreCurrentTag do nothing until reader mode has been attempted once.
     */
    private NfcAdapter nfcAdapter;
    // 跳转SDK闭环的flag

    private volatile boolean finishSdk = false;

    /**
     * The tag of the read in progress; ignoreCurrentTag reads and clears it, so each tag is passed
     * to the adapter's ignore call at most once.
     */
    private volatile Tag currentTag;

    /**
     * Root content view, used to measure the page width for the card slide and to post
     * layoutRefresher after configuration changes.
     */
    private View contentView;
    private ImageView leftIv;
    private ImageView rightIv;
    private ImageView waveIv;
    private ImageView waveBigIv;
    private ImageView finishIv;

    // 识别超时
    private volatile boolean timedOut = false;
    // 结果提示对话框
    private NfcConfirmDialog dialog;
    /**
     * The two halves of a normal success exit: STEP_FINISHED sets animationDone and the upload
     * callback sets netRequestFinished; endAniAndExit without canQuit finishes only when both are
     * true, then clears both.
     */
    private volatile boolean animationDone = false;
    private volatile boolean netRequestFinished = false;
    // 读取结果（成功/失败）只处理一次。
    private final AtomicBoolean outcomeStarted = new AtomicBoolean(false);
    // 只有真正发起 SDK readXXX 时才把后续回调视为本次 NFC 会话回调。
    private final AtomicBoolean readingFlag = new AtomicBoolean(false);
    // onApdu 回调每次读取只上报一次。
    private final AtomicBoolean apduFlag = new AtomicBoolean(false);
    /**
     * Separate once-only flag for onApdu arriving while no read is active, so one stale callback
     * is still logged even after the live one was; reportReadRequest clears all four callback
     * flags before every read.
     */
    private final AtomicBoolean ignoredApduFlag = new AtomicBoolean(false);
    // onCardState 回调每次读取只上报一次。
    private final AtomicBoolean cardStateFlag = new AtomicBoolean(false);
    /**
     * Counterpart of ignoredApduFlag for onCardState calls that arrive while no read is active.
     */
    private final AtomicBoolean ignoredCardStateFlag = new AtomicBoolean(false);

    private TextView tipsTv;
    private TextView tipsBottomTv;
    /**
     * Background looper created in onCreate; it runs startReadCard and the delayed animation
     * steps, and is set to null in onDestroy so later posts and schedules are skipped.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Only the most recently scheduled animation step is kept here, so removePendingRunnable can
     * cancel just that one; older queued steps are dropped by their session checks instead.
     */
    private volatile Runnable pendingRunnable;
    /**
     * Overall time limit for the whole page, restarted by every initNfcFlow with the duration from
     * getNfcTime.
     */
    private CountDownTimer timeoutTimer;
    private HomeWatcher mHomeWatcher;

    /**
     * Outcome handed to the result listener; every exit path writes them just before
     * endAniAndExit, and the upload callback overwrites them with the server verdict.
     */
    private String resultCode;
    private String resultMsg;

    /**
     * Countdown shown only while a travel-permit read runs; cancelled as soon as the SDK reports
     * success or failure, or the user cancels.
     */
    private CountDownTimer travelTimer;
    // 每次动画/弹窗状态切换都递增，防止旧回调把新状态的 UI 意外抹掉。
    private volatile int sessionId = 0;
    // 已进入成功动画阶段，退到后台时不再取消识别。
    private volatile boolean readerStopped = false;

    // 横竖屏切换后按当前状态重新播放动画
    private final Runnable layoutRefresher =
            new Runnable() {
                // Skips work once the page has exited, before the NFC checks have passed, or while
                // a dialog covers the page.
                public void run() {
                    if (finishSdk || !foregroundReady || isDialogShowing()) {
                        return;
                    }
                    // readerStopped means a read already succeeded, so the finish state is
                    // redrawn; otherwise the scan loop restarts from a clean layout.
                    if (readerStopped) {
                        startFinishAnimation();
                    } else {
                        resetAnimations();
                        startScanAnimation();
                    }
                }
            };

    /**
     * True from uploadResult until the request's onFinish; while set, the overall timeout leaves
     * the page to the upload callback instead of exiting itself.
     */
    private volatile boolean uploadInProgress = false;
    /**
     * Mirrors onResume/onPause; startReaderMode refuses to run while false because reader mode
     * needs a resumed activity.
     */
    private boolean resumed = false;
    /**
     * Set when initNfcFlow has passed the permission and switch checks; cleared when NFC turns out
     * disabled or reader mode is refused, so onResume does not retry until initNfcFlow runs again.
     */
    private boolean foregroundReady = false;
    /**
     * Prevents startReaderMode from enabling reader mode a second time before disableReaderMode
     * has run.
     */
    private boolean readerModeEnabled = false;

    /**
     * One listener serves every read; each callback checks readingFlag to tell the current read
     * from a stale one, and touches the UI only through showTips.
     */
    private OnGetResultListener readListener =
            new OnGetResultListener() {

                @Override
                public void onStart() {
                    super.onStart();
                    // onStart only logs, choosing the ignored-callback event when no read is
                    // marked active.
                    if (readingFlag.get()) {
                        logReadRequest("JLSdkReadStarted", false, "onStart", null, null, null, null, null);
                    } else {
                        logReadRequest(
                                "JLSdkReadIgnoredCallback",
                                false,
                                "onStart",
                                null,
                                null,
                                null,
                                null,
                                null);
                    }
                    // For nfcType "3" the travel timer rewrites the bottom tip every second, so
                    // only other types get the fixed reading tip here.
                    if (!"3".equals(WbCloudNfcSDK.getInstance().getNfcType())) {
                        showTips(
                                "已感应到证件，请保持紧贴",
                                "读取中");
                    }
                }

                @Override
                public void onApdu() {
                    if (readingFlag.get()) {
                        // Only the first onApdu of a read is logged; reportReadRequest re-arms the
                        // flag before the next read.
                        if (!apduFlag.compareAndSet(false, true)) {
                            return;
                        }
                        logReadRequest(
                                "JLSdkReadApdu",
                                false,
                                "onApdu",
                                null,
                                null,
                                null,
                                null,
                                null);
                        return;
                    }
                    // Same once-only rule for onApdu calls that arrive while no read is active.
                    if (!ignoredApduFlag.compareAndSet(false, true)) {
                        return;
                    }
                    logReadRequest(
                            "JLSdkReadIgnoredCallback",
                            false,
                            "onApdu",
                            null,
                            null,
                            null,
                            null,
                            null);
                }

                @Override
                public void onCardState(int state) {
                    // Chooses the once-only flag by whether a read is active, so one live and one
                    // stale onCardState can each be logged.
                    boolean reading = readingFlag.get();
                    AtomicBoolean flag = reading ? cardStateFlag : ignoredCardStateFlag;
                    if (!flag.compareAndSet(false, true)) {
                        return;
                    }
                    Properties properties = baseProperties();
                    KycWaReporter.putProperty(properties, "callback", "onCardState");
                    KycWaReporter.putProperty(properties, "state", state);
                    KycWaReporter.getInstance()
                            .trackCustomKVEvent(
                                    NfcActivity.this,
                                    reading
                                            ? "JLSdkReadCardState"
                                            : "JLSdkReadIgnoredCallback",
                                    null,
                                    properties);
                }

                @Override
                public void onSuccess(final EidlinkResult eidlinkResult) {
                    WLogger.d("NfcActivity", "成功读取回乡证");
                    // Taking readingFlag from true to false makes success and failure exclusive
                    // for one read: the first callback to flip it wins, and callbacks after a
                    // cancel, a timeout or the other outcome are only logged.
                    if (!readingFlag.compareAndSet(true, false)) {
                        WLogger.w("NfcActivity", "ignore stale nfc success callback");
                        logReadRequest(
                                "JLSdkReadIgnoredCallback",
                                false,
                                "onSuccess",
                                eidlinkResult,
                                null,
                                null,
                                null,
                                null);
                        return;
                    }

                    // Stops the travel countdown so it neither rewrites the tips nor ends the page
                    // on timeout during the upload.
                    cancelTravelTimer();
                    WLogger.d("NfcActivity","nfc onSuccess RESULT="+eidlinkResult+" thread="+Thread.currentThread());

                    // outcomeStarted stays set until the retry dialog's retry button clears it, so
                    // it also blocks an outcome after a missing SDK instance or a failed read
                    // start.
                    if (!outcomeStarted.compareAndSet(false, true)) {
                        logReadRequest(
                                "JLSdkReadIgnoredCallback",
                                false,
                                "onSuccess",
                                eidlinkResult,
                                null,
                                "outcome_already_started",
                                null,
                                null);
                        return;
                    } else {
                        if (eidlinkResult != null) {
                            logReadRequest(
                                    "JLSdkReadSuccess",
                                    false,
                                    "onSuccess",
                                    eidlinkResult,
                                    null,
                                    null,
                                    null,
                                    null);
                            // 验证成功通过此行代码回传结果
                            disableReaderMode();
                            // Reader mode is turned off first; startFinishAnimation then sets
                            // readerStopped, which keeps onStop from cancelling while the upload
                            // is still running.
                            startFinishAnimation();
                            String reqId = eidlinkResult.reqId;
                            NfcParams.setReqId(reqId);
                            // With the SDK's reqId as requestId the upload callback takes the exit
                            // path; if the SDK returned a null reqId the callback shows the retry
                            // dialog instead.
                            uploadResult("0",
                                    "识别成功",
                                    reqId,
                                    null
                            );
                            return;
                        }
                        // A success callback with a null result is treated as an SDK error and
                        // exits at once with canQuit, without uploading.
                        logReadRequest(
                                "JLSdkReadFailed",
                                true,
                                "onSuccess",
                                null,
                                null,
                                "result_null",
                                null,
                                null);
                        disableReaderMode();
                        resultCode = "600106";
                        resultMsg = "NFC SDK出错";
                        endAniAndExit(true, null);
                    }
                }

                @Override
                public void onFailed(int code, String msg, String sdkReqId) {
                    WLogger.e("NfcActivity", "onFailed RESULT+" + code + " msg=" + msg);
                    if (!readingFlag.compareAndSet(true, false)) {
                        WLogger.w("NfcActivity", "ignore stale nfc failed callback");
                        logReadRequest(
                                "JLSdkReadIgnoredCallback",
                                false,
                                "onFailed",
                                null,
                                code,
                                msg,
                                sdkReqId,
                                null);
                        return;
                    }

                    cancelTravelTimer();
                    // The first outcome of this read: tips change, reader mode goes off and the
                    // failure is uploaded before any dialog appears.
                    if (outcomeStarted.compareAndSet(false, true)) {
                        String errorMsg;
                        logReadRequest(
                                "JLSdkReadFailed",
                                true,
                                "onFailed",
                                null,
                                code,
                                msg,
                                sdkReqId,
                                null);
                        // Only code -1 has its own tip; that text also becomes the retry dialog
                        // message, while a null tip lets the dialog show the server's message.
                        errorMsg = getErrorTips(code);
                        if (TextUtils.isEmpty(errorMsg)) {
                            showTips("感应中断，请移开后重新贴近",
                                    "请在手机背面缓慢移动证件查找感应区");
                        } else {
                            showTips(
                                    errorMsg,
                                    "请重新贴近感应区后再试一次");
                        }
                        disableReaderMode();
                        // requestId is null here, so whatever the server answers the callback ends
                        // in showRetryDialog; for example code -1 shows the -1 tip, and code 5
                        // shows the server message or the default network text.
                        uploadResult(String.valueOf(code),
                                msg,
                                null,
                                errorMsg
                        );
                    } else {
                        logReadRequest(
                                "JLSdkReadIgnoredCallback",
                                false,
                                "onFailed",
                                null,
                                code,
                                "outcome_already_started",
                                sdkReqId,
                                null);
                    }
                }
            };


    /**
     * 检查权限
     */
    public boolean hasNfcPermission() {
        // Permission check delegated to NfcPermissionUtils with this activity as context.
        return NfcPermissionUtils.hasNfcPermission(this);
    }

    /**
     * 读取成功后播放结束动画
     */
    private void startFinishAnimation() {
        // Bumping sessionId invalidates every queued scan step, and removePendingRunnable drops
        // the one still waiting, so the scan loop cannot restart over the finish mark.
        readerStopped = true;
        final int actionSession = ++sessionId;
        removePendingRunnable();
        runOnUiThread(new FinishAnimation(this, actionSession));
    }

    /**
     * 播放检测中的动画
     */
    private void startScanAnimation() {
        // Clears the success state first so onStop would again cancel a read while scanning.
        readerStopped = false;
        final int actionSession = ++sessionId;
        // Posted to the UI thread because callers include the handler thread and SDK callbacks.
        runOnUiThread(new ScanAnimationStart(this, actionSession));
    }

    /**
     * Button Click
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wb_nfc_left_button) {
            cancelByUser();
        }
    }

    /**
     * Shared by the left button, the back key, the home key and onStop; finishSdk turns repeat
     * calls into no-ops once the page has exited.
     */
    private void cancelByUser() {
        if (finishSdk) {
            return;
        }
        // Clearing readingFlag before stopping the SDK makes any callback still coming for this
        // read count as stale.
        readingFlag.set(false);
        cancelTravelTimer();
        disableReaderMode();
        stopReadingCard();
        resultCode = "600101";
        resultMsg = "用户取消操作";
        // Exits with the user-cancel code 600101 and the last request id stored in NfcParams,
        // whatever upload is running.
        endAniAndExit(true, NfcParams.getReqId());
    }

    private void stopReadingCard() {
        // The SDK instance lives in a static field of EidLinkManager; runtime and linkage errors
        // are logged rather than thrown so cancel and teardown keep going.
        EidLinkSE eid = EidLinkManager.eidLinkSE;
        if (eid != null) {
            try {
                eid.stopReadingCard();
            } catch (RuntimeException | LinkageError e) {
                WLogger.e("NfcActivity", "stopReadingCard exception=" + e);
                logException("JLSdkStopReadException", e);
            }
        }
    }

    /**
     * 初始化NFC Adapter
     */
    private NfcAdapter initNfcAdapter() {
        // A device without an NFC adapter ends the page at once with the device-unsupported code
        // through onNfcUnavailable(false).
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter == null) {
            // 该设备不支持NFC功能
            WLogger.w("NfcActivity", "initNfcSdkAdapter NULL");
            onNfcUnavailable(false);
            return null;
        }
        return adapter;
    }

    private void initNfcFlow() {
        // Called from onCreate, after returning from settings and from the retry button; resetting
        // finishSdk here lets the page run again after it was set to leave for settings.
        finishSdk = false;
        readerStopped = false;
        foregroundReady = false;
        NfcAdapter adapter = initNfcAdapter();
        if (adapter == null || !checkNfcReady(adapter)) {
            return;
        }

        // The timer restarts on every call, so a retry gets the full getNfcTime duration again.
        startTimeoutTimer();
        foregroundReady = true;
        startScanAnimation();
        // If the page is not yet resumed, onResume enables reader mode later because
        // foregroundReady is now true.
        if (resumed) {
            startReaderMode();
        }
    }

    private void initViews() {
        //取最外层布局，做page尺寸处理
        contentView = findViewById(android.R.id.content);

        leftIv = findViewById(R.id.wb_nfc_imgleft);
        // For nfcType "3" the card image is replaced by the R.mipmap.wb_nfc_idcard image.
        if("3".equals(WbCloudNfcSDK.getInstance().getNfcType())){
            leftIv.setImageResource(R.mipmap.wb_nfc_idcard);
        }
        rightIv = findViewById(R.id.wb_nfc_imgright);

        waveIv = findViewById(R.id.wb_nfc_imgwave);
        waveBigIv = findViewById(R.id.wb_nfc_imgwave_big);
        finishIv = findViewById(R.id.wb_nfc_imgfinish);

        LinearLayout leftButton = findViewById(R.id.wb_nfc_left_button);
        leftButton.setOnClickListener(this);

        tipsTv = findViewById(R.id.wb_nfc_tips);
        tipsBottomTv = findViewById(R.id.wb_nfc_tips_bottom);

        // The home key is treated like a user cancel.
        mHomeWatcher = new HomeWatcher(getApplicationContext());
        mHomeWatcher.setListener(
                new HomeWatcher.OnHomeListener() {
                    @Override
                    public void onHomePressed() {
                        WLogger.w("NfcActivity", "onHomePressed  ");
                        cancelByUser();
                    }

                    @Override
                    public void onHomeLeave() {
                    }
                });
        mHomeWatcher.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WLogger.d("NfcActivity", "onCreate");
        setContentView(R.layout.wb_nfc_layout);
        initViews();
        // The handler must exist before initNfcFlow, because the scan animation schedules its
        // steps on it and skips scheduling when it is null.
        handlerThread = new HandlerThread("wbcloudnfc");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        initNfcFlow();
    }

    @Override
    public void onDestroy() {
        // Flags go off first so callbacks arriving during teardown do nothing.
        foregroundReady = false;
        resumed = false;
        readingFlag.set(false);
        View content = contentView;
        if (content != null) {
            content.removeCallbacks(layoutRefresher);
        }
        removePendingRunnable();
        disableReaderMode();
        stopReadingCard();
        // 页面关闭后允许下一次入口继续识别
        WbCloudNfcSDK.getInstance().resetCanDoNfcSdkRecognise();
        mHomeWatcher.stop();
        cancelTravelTimer();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // The dialog is dismissed and dropped so it does not outlive the activity window.
        Dialog shownDialog = dialog;
        if (shownDialog != null) {
            if (shownDialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        // Removing all callbacks drops any queued read or animation step; with handler null,
        // schedule and onTagDiscovered stop posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // The shared SDK instance is released after the read was stopped, with errors logged
        // rather than thrown.
        EidLinkSE eid = EidLinkManager.eidLinkSE;
        if (eid != null) {
            try {
                eid.release();
            } catch (RuntimeException | LinkageError e) {
                WLogger.e("NfcActivity", "release eid exception=" + e);
                logException("JLSdkReleaseException", e);
            }
        }
        //释放动画
        if (leftIv.getAnimation() != null) {
            WLogger.d("NfcActivity", "leftIv.clearAnimation()");
            leftIv.clearAnimation();
        }
        if (rightIv.getAnimation() != null) {
            WLogger.d("NfcActivity", "rightIv.clearAnimation()");
            rightIv.clearAnimation();
        }
        if (waveIv.getAnimation() != null) {
            waveIv.clearAnimation();
        }
        if (waveBigIv.getAnimation() != null) {
            waveBigIv.clearAnimation();
        }
        if (finishIv.getAnimation() != null) {
            finishIv.clearAnimation();
        }
        super.onDestroy();
    }

    /**
     * duration is in milliseconds from getNfcTime; the 1000 ms tick is unused and only onFinish
     * acts.
     */
    private void startTimeoutTimer() {
        timedOut = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        long duration = WbCloudNfcSDK.getInstance().getNfcTime();
        timeoutTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // timedOut makes startReadCard refuse new reads, and makes showRetryDialog and the
                // travel timer exit with the timeout code.
                timedOut = true;
                // getAndSet stops the SDK only when a read was actually active and marks that read
                // so its later callback is ignored.
                if (readingFlag.getAndSet(false)) {
                    stopReadingCard();
                }
                // While an upload runs or an outcome has begun, the upload callback or
                // showRetryDialog will see timedOut and end the page, so nothing is done here.
                if (!uploadInProgress && !outcomeStarted.get()) {
                    resultCode = "600103";
                    resultMsg = "识别超时";
                    endAniAndExit(true, NfcParams.getReqId());
                }
            }
        }.start();
    }

    /**
     * Safe to call repeatedly; the field is nulled so a later read creates a fresh countdown.
     */
    private void cancelTravelTimer() {
        if (travelTimer != null) {
            travelTimer.cancel();
            travelTimer = null;
        }
    }


    /**
     * Cancels only the latest scheduled step; steps posted earlier still run but stop at their
     * session check.
     */
    private void removePendingRunnable() {
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = null;
    }

    /**
     * Falls back to the screen width before layout; with a width of 1080 px the card slide starts
     * 270 px to the left.
     */
    private float getPageWidth() {
        if (contentView == null || contentView.getWidth() <= 0) {
            return getResources().getDisplayMetrics().widthPixels;
        }
        return contentView.getWidth();
    }

    /**
     *  初始化检测中的状态
     */
    private void resetAnimations() {
        // 作废旧会话的延时回调
        sessionId = sessionId + 1;
        removePendingRunnable();
        if (leftIv.getAnimation() != null) {
            WLogger.d("NfcActivity", "leftIv.clearAnimation()");
            leftIv.clearAnimation();
        }
        if (rightIv.getAnimation() != null) {
            WLogger.d("NfcActivity", "rightIv.clearAnimation()");
            rightIv.clearAnimation();
        }
        if (waveIv.getAnimation() != null) {
            waveIv.clearAnimation();
            // The waves are hidden only when they still carried an animation, while the finish
            // mark is hidden in every case.
            waveIv.setVisibility(View.GONE);
        }
        if (waveBigIv.getAnimation() != null) {
            waveBigIv.clearAnimation();
            waveBigIv.setVisibility(View.GONE);
        }
        if (finishIv.getAnimation() != null) {
            finishIv.clearAnimation();
        }
        finishIv.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (foregroundReady && !finishSdk) {
            startReaderMode();
        }
    }

    @Override
    public void onPause() {
        // resumed is cleared before disabling so no call re-enables reader mode while the activity
        // is paused.
        resumed = false;
        super.onPause();
        disableReaderMode();
    }

    @Override
    public void onStop() {
        // Leaving the page cancels a scan in progress, but not after a success; opening settings
        // sets finishSdk first, so that trip is not treated as a cancel.
        super.onStop();
        WLogger.d("NfcActivity", "onStop finshSdk=" + finishSdk);
        if (!finishSdk && !readerStopped) {
            WLogger.d("NfcActivity", "cancel NFC because activity entered background");
            cancelByUser();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels with the user-cancel code and still goes on to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelByUser();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭 ReaderMode，并先让系统忽略当前 tag
     */
    public void disableReaderMode() {
        // The current tag is ignored before reader mode goes off, so the same card held in place
        // is not dispatched again at once.
        ignoreCurrentTag();
        readerModeEnabled = false;
        NfcAdapter adapter = nfcAdapter;
        if (adapter != null) {
            try {
                adapter.disableReaderMode(this);
            } catch (RuntimeException e) {
                WLogger.e("NfcActivity", "disableReaderMode exception=" + e);
                logException("NfcReaderModeDisableException", e);
            }
        }
    }

    /**
     * Reads and clears currentTag in one step; the adapter is asked to ignore the tag for 1000 ms
     * with no removal callback, and failures are only logged.
     */
    private void ignoreCurrentTag() {
        Tag tag = currentTag;
        currentTag = null;
        if (tag != null) {
            NfcAdapter adapter = nfcAdapter;
            if (adapter != null) {
                try {
                    WLogger.d("NfcActivity",
                            "ignore current tag before disabling reader mode=" + adapter.ignore(tag, 1000, null, null));
                } catch (RuntimeException e) {
                    WLogger.e("NfcActivity", "ignore current tag exception=" + e);
                    logException("NfcReaderTagIgnoreException", e);
                }
            }
        }
    }

    /**
     * Each guard matches a state where reader mode must stay off: already on, not resumed, checks
     * not passed, or page already exited.
     */
    private void startReaderMode() {
        if (readerModeEnabled
                || !resumed
                || !foregroundReady
                || finishSdk) {
            return;
        }

        // The adapter is fetched again so the switch state is checked at the moment reader mode
        // starts.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            logException("NfcReaderModeUnsupported", null);
            onNfcUnavailable(false);
            return;
        }
        // NFC switched off: foregroundReady is cleared so onResume will not retry, and the
        // enable-NFC dialog is shown.
        if (!nfcAdapter.isEnabled()) {
            foregroundReady = false;
            logException("NfcReaderModeDisabled", null);
            onNfcUnavailable(true);
            return;
        }

        WLogger.d("NfcActivity", "ReadCardManagmer appId=" + EidLinkManager.appId);
        WLogger.d("NfcActivity", "ReadCardManagmer ip=" + EidLinkManager.serverIp);
        WLogger.d("NfcActivity", "ReadCardManagmer port=" + EidLinkManager.port);
        WLogger.d("NfcActivity", "ReadCardManagmer envCode=" + EidLinkManager.envCode);
        Bundle options = new Bundle();
        // Presence check every 300 ms while a tag is in the field.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
        WLogger.d("NfcActivity", "ReadCardManagmer enableReaderMode()");
        try {
            nfcAdapter.enableReaderMode(
                    this,
                    new NfcAdapter.ReaderCallback() {
                        @Override
                        public void onTagDiscovered(final Tag tag) {
                            WLogger.d("NfcActivity", "ReadCardManagmer onTagDiscovered");
                            // After an outcome or exit, new tags are swallowed by ignoring them
                            // instead of starting a read.
                            if (finishSdk || outcomeStarted.get()) {
                                currentTag = tag;
                                // 识别结束后继续吞掉后续 tag
                                ignoreCurrentTag();
                                WLogger.w("NfcActivity", "ignore tag after recognition finished");
                                return;
                            }
                            // Only one read at a time; a second discovery during a read is
                            // dropped.
                            if (!readingFlag.compareAndSet(false, true)) {
                                WLogger.w("NfcActivity", "ignore duplicate tag while reading");
                                return;
                            }

                            currentTag = tag;
                            showTips(
                                    "已感应到证件，请保持紧贴",
                                    "正在建立NFC连接");
                            // The read runs on the handler thread instead of in this callback; if
                            // posting fails the flag is cleared so the next tag can start a read.
                            Handler h = handler;
                            if (h == null || !h.post(new Runnable() {
                                @Override
                                public void run() {
                                    WLogger.d("NfcActivity", "onTagDiscovered");
                                    startReadCard(tag);
                                }
                            })) {
                                readingFlag.set(false);
                                WLogger.e("NfcActivity", "reader handler unavailable");
                                logException("NfcReaderHandlerUnavailable", null);
                            }
                        }
                    },
                    NfcAdapter.FLAG_READER_NFC_A
                            | NfcAdapter.FLAG_READER_NFC_B
                            | NfcAdapter.FLAG_READER_NFC_F
                            | NfcAdapter.FLAG_READER_NFC_V
                            | NfcAdapter.FLAG_READER_NFC_BARCODE,
                    options);
            readerModeEnabled = true;
        } catch (SecurityException e) {
            readerModeEnabled = false;
            foregroundReady = false;
            WLogger.e("NfcActivity", "enableReaderMode permission denied=" + e);
            logException("NfcReaderModePermissionDenied", e);
            showPermissionDialog();
        } catch (RuntimeException e) {
            readerModeEnabled = false;
            WLogger.e("NfcActivity", "enableReaderMode exception=" + e);
            logException("NfcReaderModeEnableException", e);
        }
    }

    /**
     * 检查权限及NFC开关
     *
     * @return
     */
    private boolean checkNfcReady(NfcAdapter adapter) {
        // Permission is checked before the switch, and each failure shows its own dialog and
        // returns false.
        if (checkPermission()) {
            return checkNfcEnabled(adapter);
        }
        return false;
    }

    private boolean checkPermission() {
        boolean permission = hasNfcPermission();
        if (permission) {
            return true;
        } else {
            showPermissionDialog();
            return false;
        }
    }

    private boolean isDialogShowing() {
        Dialog shownDialog = dialog;
        return shownDialog != null && shownDialog.isShowing();
    }

    private void showPermissionDialog() {
        // No dialog is shown for a page that is already finishing.
        if (isFinishing()) {
            return;
        }
        // Built only when no dialog is held; each button clears the field so the next call builds
        // a fresh one.
        if (dialog == null) {
            dialog = new NfcConfirmDialog(this)
                    .setTip("NFC权限未开启")
                    .setYesText("退出")
                    .setNoText("去开启");
            dialog.setListener(
                    new NfcConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onYesClick() {
                            dialog = null;
                            resultCode = "600101";
                            resultMsg = "用户取消操作";
                            endAniAndExit(true, null);
                        }

                        @Override
                        public void onNoClick() {
                            dialog = null;
                            // finishSdk set before leaving keeps onStop from cancelling;
                            // initNfcFlow on return clears it.
                            finishSdk = true;
                            openPermissionSettings();
                        }
                    });
            dialog.setCancelable(false); // 禁用点击edit_title以外区域
        }
        dialog.show();
    }

    /**
     * Tries two vendor permission-editor screens and falls back to the app details screen; all use
     * request code 11 so onActivityResult restarts the flow.
     */
    private void openPermissionSettings() {
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName(
                    "com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(localIntent, 11);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName(
                        "com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", getPackageName());
                startActivityForResult(localIntent, 11);
            } catch (Exception ee) { // 否则跳转到应用详情
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(localIntent, 11);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked; returning from any started activity reruns the
        // whole flow.
        super.onActivityResult(requestCode, resultCode, data);
        WLogger.d("NfcActivity", "onActivityResult");
        initNfcFlow();
    }

    /**
     * 初始化读卡器开始读卡
     * @param tag
     */
    private void startReadCard(Tag tag) {
        // Re-checked on the handler thread because the page may have exited, timed out or
        // cancelled since the tag was posted.
        if (finishSdk || timedOut || !readingFlag.get()) {
            readingFlag.set(false);
            return;
        }
        // Without an SDK instance the page exits with the SDK-error code; outcomeStarted is set so
        // no later path starts another outcome.
        if (EidLinkManager.eidLinkSE == null) {
            WLogger.e("NfcActivity", "ReadCardManager.eid == null");
            logException("JLSdkReadNotInitialized", null);
            readingFlag.set(false);
            outcomeStarted.compareAndSet(false, true);
            resultCode = "600106";
            resultMsg = "初始化NFC SDK出错";
            endAniAndExit(true, NfcParams.getReqId());
            return;
        }

        Throwable error;
        // Type "1" uses readIDCard, type "3" uses readTravel, and any other type exits with the
        // SDK-error code.
        if (!"1".equals(WbCloudNfcSDK.getInstance().getNfcType())) {
            if (!"3".equals(WbCloudNfcSDK.getInstance().getNfcType())) {
                logException("JLSdkReadUnsupportedCardType", null);
                readingFlag.set(false);
                outcomeStarted.compareAndSet(false, true);
                resultCode = "600106";
                resultMsg = "初始化NFC SDK出错";
                endAniAndExit(true, NfcParams.getReqId());
                WLogger.e("NfcActivity", "onNfcEvent cardType !=10");
                return;
            }

            // 回乡证走 readTravel，单独保留 11s 倒计时提示。
            cancelTravelTimer();
            // Created on the handler thread, so its callbacks run there and the text update is
            // posted to the UI thread; with 5400 ms left the tip reads 5s.
            travelTimer = new CountDownTimer(11000, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipsBottomTv.setText("读取中(" + (millisUntilFinished / 1000) + "s...)");
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // The countdown alone never ends the page; it exits only if the overall
                    // timeout has already fired.
                    if (timedOut) {
                        resultCode = "600103";
                        resultMsg = "识别超时";
                        endAniAndExit(true, NfcParams.getReqId());
                    }
                }
            }.start();

            WLogger.d("NfcActivity", "onNfcEvent cardType ==3,port= " + EidLinkManager.port);
            try {
                // Logging the request also re-arms the once-only callback flags for this read.
                reportReadRequest("readTravel");
                EidLinkManager.eidLinkSE.setHttpReadTravelPort(EidLinkManager.port);
                EidLinkManager.eidLinkSE.readTravel(
                        tag,
                        WbCloudNfcSDK.getInstance().getTravel_card_no(),
                        WbCloudNfcSDK.getInstance().getTravel_card_birth(),
                        WbCloudNfcSDK.getInstance().getTravel_card_validate(),
                        true,
                        readListener);
                return;
            } catch (RuntimeException | LinkageError e) {
                // Exceptions from either read call fall through to handleReadStartException.
                error = e;
            }
        } else {
            WLogger.d("NfcActivity", "onNfcEvent cardType =1");
            try {
                reportReadRequest("readIDCard");
                EidLinkManager.eidLinkSE.readIDCard(tag, readListener);
                return;
            } catch (RuntimeException | LinkageError e) {
                error = e;
            }
        }
        handleReadStartException(error);
    }

    /**
     * Posted to the UI thread because callers include the reader callback, SDK callbacks and the
     * handler thread.
     */
    private void showTips(final String tips, final String tipsBottom) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (tipsTv != null) {
                            tipsTv.setText(tips);
                        }
                        if (tipsBottomTv != null) {
                            tipsBottomTv.setText(tipsBottom);
                        }
                    }
                });
    }

    /**
     * 再拉起对话框
     */
    private void showRetryDialog(String msg) {
        // Once the overall timeout has fired, no retry is offered and the page exits with the
        // timeout code.
        if (timedOut) {
            resultCode = "600103";
            resultMsg = "识别超时";
            endAniAndExit(true, NfcParams.getReqId());
            return;
        }
        // The message is set only when the dialog is built, so a dialog still held keeps its
        // earlier text.
        if (dialog == null) {
            dialog = new NfcConfirmDialog(this)
                    .setTip(msg)
                    .setYesText("退出")
                    .setNoText("再试一次");
            dialog.setListener(
                    new NfcConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onYesClick() {
                            dialog = null;
                            resultCode = "600101";
                            resultMsg = "用户取消操作";
                            endAniAndExit(true, null);
                        }

                        @Override
                        public void onNoClick() {
                            dialog = null;
                            // Retry clears both outcome flags so a new tag is accepted;
                            // initNfcFlow then restarts the timer and re-enables reader mode,
                            // which the failure had turned off.
                            outcomeStarted.set(false);
                            readingFlag.set(false);

                            WLogger.d("NfcActivity","onNoClick "+Thread.currentThread());
                            resetTips();
                            initNfcFlow();
                        }
                    });
            dialog.setCancelable(false); // 禁用点击edit_title以外区域
        }
        // A page already finishing gets no dialog.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Runs from the dialog's click handler on the UI thread, so the views are set directly.
     */
    private void resetTips() {
        readerStopped = false;
        tipsTv.setText(
                "将证件贴近手机背面NFC感应区域");
        tipsBottomTv.setText("请在手机背面缓慢移动证件查找感应区");
        rightIv.setImageResource(R.mipmap.wb_nfc_phone);
        // 恢复到“等待检测”初始态，清掉上一次的动画
        resetAnimations();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any queued refresh is removed before posting, so several quick changes replay the
        // animation once, on a later UI loop pass.
        super.onConfigurationChanged(newConfig);
        WLogger.d("NfcActivity", "onConfigurationChanged");
        if (contentView != null) {
            contentView.removeCallbacks(layoutRefresher);
            contentView.post(layoutRefresher);
        }
    }

    /**
     * synchronized because the UI thread, the handler thread and timers all call it; e.g. on
     * success the upload may arrive first (netRequestFinished true, animationDone false, no exit),
     * then STEP_FINISHED sets animationDone and the page exits.
     */
    private synchronized void endAniAndExit(boolean canQuit, String reqId) {
        WLogger.d("NfcActivity", "endAniAndExit finishSdk=" + finishSdk
                + " finishNetRequest=" + netRequestFinished);
        WLogger.d("NfcActivity", "endAniAndExit finishAnimation3=" + animationDone);
        if(finishSdk){
            return;
        }
        if ((netRequestFinished && animationDone) || canQuit) {
            finishSdk = true;
            WbCloudNfcSDK.NfcResultListener listener = WbCloudNfcSDK.getInstance().getNfcResultListener();
            if (listener != null) {
                final WbCloudNfcSDK.NfcResultListener resultListener = listener;
                // The result is built now, so later writes to resultCode or resultMsg do not
                // change what the listener receives.
                final WBNfcResult result = new WBNfcResult(WbCloudNfcSDK.getInstance().getNfcType(), resultCode, resultMsg, NfcParams.getOrderNo(), NfcParams.getOcrCertId(), reqId);
                // The listener runs on the UI thread, and its runtime exceptions are logged so
                // finish still happens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            resultListener.onFinish(result);
                        } catch (RuntimeException e) {
                            WLogger.e("NfcActivity", "onFinish callback exception=" + e);
                            logException("NfcExternalFinishCallbackException", e);
                        }
                    }
                });
            }
            // Both halves are cleared so a later run of the flow starts from false.
            netRequestFinished = false;
            animationDone = false;
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * NFC 不可用：可开启时提示去系统设置，否则以设备不支持结束
     */
    public void onNfcUnavailable(boolean canEnable) {
        // A disabled switch offers settings through a dialog; a missing adapter ends the page with
        // code 600100.
        if (canEnable) {
            if (dialog == null) {
                dialog =
                        new NfcConfirmDialog(this)
                                .setTip("请在系统设置中先启用NFC功能")
                                .setYesText("退出")
                                .setNoText("去开启");
                dialog.setListener(
                        new NfcConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onYesClick() {
                                dialog = null;
                                resultCode = "600101";
                                resultMsg = "用户取消操作";
                                endAniAndExit(true, null);
                            }

                            @Override
                            public void onNoClick() {
                                // 打开系统设置，返回后在 onActivityResult 重新初始化
                                dialog = null;
                                // finishSdk set before leaving keeps onStop from cancelling;
                                // onActivityResult reruns initNfcFlow, which clears it.
                                finishSdk = true;
                                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                NfcActivity.this.startActivityForResult(intent, 11);
                            }
                        });
                dialog.setCancelable(false); // 禁用点击edit_title以外区域
            }
            dialog.show();
            return;
        }
        // Device-unsupported exit with canQuit, so it does not wait for animation or upload.
        resultCode = "600100";
        resultMsg = "设备不支持";
        endAniAndExit(true, null);
    }

    private boolean checkNfcEnabled(NfcAdapter nfcSdkNfcAdapter) {
        if (!nfcSdkNfcAdapter.isEnabled()) {
            WLogger.d("NfcActivity", "initNfcSdkAdapter UNABLE");
            onNfcUnavailable(true);
            return false;
        } else {
            WLogger.d("NfcActivity", "initNfcSdkAdapter EBABLE");
            return true;
        }
    }

    /**
     * Only -1 maps to a tip; any other code returns null and callers use their default text.
     */
    private String getErrorTips(int errorCode) {
        // -1 返回专用提示，其他错误码返回 null
        switch (errorCode) {
            case -1:
                return "NFC读取中断，请保持证件紧贴后重试";
            default:
                return null;
        }
    }

    /**
     * Scheduled steps fire on the handler thread; this moves each step onto the UI thread.
     */
    private void runAnimationStep(final int step) {
        runOnUiThread(
                new AnimationStep(this, step));
    }

    /**
     * Common fields of every tracked event; ocrCertId is stored masked.
     */
    private Properties baseProperties() {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "uiMode", "full");
        KycWaReporter.putProperty(properties, "nfcType", WbCloudNfcSDK.getInstance().getNfcType());
        KycWaReporter.putProperty(properties, "orderNo", NfcParams.getOrderNo());
        KycWaReporter.putMaskedProperty(properties, "ocrCertId", NfcParams.getOcrCertId());
        return properties;
    }

    /**
     * The orderNo parameter is written under requestId; callers pass the SDK request id here, and
     * server fields are added only when a response exists.
     */
    private Properties uploadProperties(
            String errorCode,
            String errorMsg,
            String orderNo,
            GetNfcResultEn.GetNfcResultEnResponse response) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "uiMode", "full");
        KycWaReporter.putProperty(properties, "nfcType", WbCloudNfcSDK.getInstance().getNfcType());
        KycWaReporter.putProperty(properties, "orderNo", NfcParams.getOrderNo());
        KycWaReporter.putProperty(properties, "nfcCode", errorCode);
        KycWaReporter.putProperty(properties, "nfcMsg", errorMsg);
        KycWaReporter.putProperty(properties, "requestId", orderNo);
        if (response != null) {
            KycWaReporter.putProperty(properties, "outerCode", response.code);
            KycWaReporter.putProperty(properties, "outerMsg", response.msg);
            KycWaReporter.putProperty(properties, "outerBizSeqNo", response.bizSeqNo);
            KycWaReporter.putProperty(properties, "enMsg", response.enMsg);
        }
        return properties;
    }

    /**
     * Resets the four once-only callback flags before each read, then logs the method, port and
     * masked travel-permit fields.
     */
    private void reportReadRequest(String method) {
        apduFlag.set(false);
        ignoredApduFlag.set(false);
        cardStateFlag.set(false);
        ignoredCardStateFlag.set(false);
        Properties properties = baseProperties();
        KycWaReporter.putProperty(properties, "method", method);
        KycWaReporter.putProperty(properties, "nfcServicePort", EidLinkManager.port);
        KycWaReporter.putMaskedProperty(properties, "travelCardNo", WbCloudNfcSDK.getInstance().getTravel_card_no());
        KycWaReporter.putMaskedProperty(properties, "travelCardBirth", WbCloudNfcSDK.getInstance().getTravel_card_birth());
        KycWaReporter.putMaskedProperty(properties, "travelCardValidate", WbCloudNfcSDK.getInstance().getTravel_card_validate());
        KycWaReporter.getInstance().trackCustomKVEvent(this, "JLSdkReadRequest", null, properties);
    }

    /**
     * warn selects a warning event; otherwise a key-value event is tracked, and a null result adds
     * no result fields.
     */
    private void logReadRequest(
            String event,
            boolean warn,
            String callback,
            EidlinkResult result,
            Integer code,
            String msg,
            String bizId,
            Throwable throwable) {
        Properties properties = baseProperties();
        KycWaReporter.putProperty(properties, "callback", callback);
        KycWaReporter.putProperty(properties, "code", code);
        KycWaReporter.putProperty(properties, "msg", msg);
        KycWaReporter.putProperty(properties, "bizId", bizId);
        if (result != null) {
            KycWaReporter.putProperty(properties, "result", result);
            KycWaReporter.putProperty(properties, "reqId", result.reqId);
        }
        KycWaReporter.putException(properties, throwable);
        if (warn) {
            KycWaReporter.getInstance().trackWarnEvent(this, event, properties);
            return;
        }
        KycWaReporter.getInstance().trackCustomKVEvent(this, event, null, properties);
    }

    /**
     * Always a warning event, with the throwable (possibly null) attached.
     */
    private void logException(String event, Throwable throwable) {
        Properties properties = baseProperties();
        KycWaReporter.putException(properties, throwable);
        KycWaReporter.getInstance().trackWarnEvent(this, event, properties);
    }

    /**
     * Acts only if the read was still marked active, then recovers like an SDK failure: tips,
     * reader off and an upload without request id, which ends in the retry dialog.
     */
    private void handleReadStartException(Throwable throwable) {
        WLogger.e("NfcActivity", "start reading card exception=" + throwable);
        logException("JLSdkReadStartException", throwable);
        if (readingFlag.compareAndSet(true, false)) {
            cancelTravelTimer();
            if (outcomeStarted.compareAndSet(false, true)) {
                showTips("感应中断，请移开后重新贴近",
                        "请在手机背面缓慢移动证件查找感应区");
                disableReaderMode();
                uploadResult("600106", "NFC SDK出错", null, null);
            }
        }
    }

    /**
     * Logs the outer request fields plus the decrypted result fields.
     */
    private void reportDecryptedResponse(
            final String errorCode,
            final String errorMsg,
            final String orderNo,
            final GetNfcResultEn.GetNfcResultEnResponse response,
            final NfcResult result) {
        Properties properties = uploadProperties(errorCode, errorMsg, orderNo, response);
        KycWaReporter.putProperty(properties, "code", result.code);
        KycWaReporter.putProperty(properties, "msg", result.msg);
        KycWaReporter.putProperty(properties, "bizSeqNo", result.bizSeqNo);
        KycWaReporter.putProperty(properties, "resultOrderNo", result.orderNo);
        KycWaReporter.putProperty(properties, "resultCode", result.resultCode);
        KycWaReporter.putProperty(properties, "resultMsg", result.resultMsg);
        KycWaReporter.getInstance()
                .trackCustomKVEvent(
                        this, "NfcResultUploadDecryptedResponse", null, properties);
    }

    /**
     * Also used for failures that are not decryption, such as key encryption failing or a null
     * response; stage names which one.
     */
    private void reportDecryptFailed(
            final String errorCode,
            final String errorMsg,
            final String orderNo,
            final GetNfcResultEn.GetNfcResultEnResponse response,
            final String stage,
            final Throwable throwable) {
        Properties properties = uploadProperties(errorCode, errorMsg, orderNo, response);
        KycWaReporter.putProperty(properties, "stage", stage);
        KycWaReporter.putException(properties, throwable);
        KycWaReporter.getInstance()
                .trackWarnEvent(
                        this, "NfcResultUploadDecryptFailed", properties);
    }

    //网络请求：上传识别结果
    private void uploadResult(
            final String nfcCode,
            final String nfcMsg,
            final String requestId,
            final String retryTips) {
        // Set before anything else so the overall timeout does not exit while the key is prepared
        // or the request runs.
        uploadInProgress = true;
        // A second key is generated when the first is empty.
        String AESKey = AesCipher.generateKey();
        if (TextUtils.isEmpty(AESKey)) {
            AESKey = AesCipher.generateKey();
        }
        String enAESKey = null;
        //得到密文 enAESkey  rsa(aes)
        try {
            // If key encryption throws, enAESKey stays null, the failure is logged, and the
            // request is still sent.
            enAESKey = DisplayUtils.encryptAesKey(AESKey.getBytes("utf8"));
            WLogger.d("NfcActivity", "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            WLogger.e("NfcActivity", "enAESKey failed:" + e.getLocalizedMessage());
            reportDecryptFailed(nfcCode, nfcMsg, requestId, null, "encrypt_key_failed", e);
        }
        long startNetTime = System.currentTimeMillis();
        final String finalAESKey = AESKey;
        GetNfcResultEn.requestExec(
                WbCloudNfcSDK.getInstance().getWeOkHttp(),
                "/api/server/nfcresultupload",
                nfcCode,
                nfcMsg,
                requestId,
                AESKey,
                enAESKey,
                new WeReq.Callback<GetNfcResultEn.GetNfcResultEnResponse>() {
                    @Override
                    public void onStart(WeReq req) {
                    }

                    @Override
                    public void onSuccess(WeReq req, GetNfcResultEn.GetNfcResultEnResponse response) {
                        WLogger.d("NfcActivity", "onSuccess 网络返回数据时刻耗时：");
                        // Dialog text used when no server message is taken below.
                        String content = "网络不给力，请重试";
                        if (response != null) {
                            String responseCode = response.code;
                            // An empty code or one starting with "400" is taken as is, without
                            // decryption; e.g. code "400101" becomes resultCode "400101" with the
                            // server message as dialog text.
                            if (TextUtils.isEmpty(responseCode) || responseCode.startsWith("400")) {
                                resultCode = response.code;
                                resultMsg = response.msg;
                                content = resultMsg;

                            } else if (!TextUtils.isEmpty(response.enMsg)) {
                                //响应中enmsg有值为密文，解密
                                String enMsg = response.enMsg;
                                try {
                                    // enMsg is decrypted with the same plain key that was sent
                                    // encrypted alongside the request.
                                    NfcResult nfcCardResult = EncryptionUtils.getInstance().decryptJson(enMsg, NfcResult.class, finalAESKey);

                                    if (nfcCardResult != null) {
                                        WLogger.d("NfcActivity", "GetNfcCardResultEn result =" + nfcCardResult.toString());
                                        reportDecryptedResponse(nfcCode, nfcMsg, requestId, response, nfcCardResult);
                                        // Inner code "0" means the call succeeded, and the verdict
                                        // comes from resultCode/resultMsg; any other inner code
                                        // supplies code/msg instead.
                                        if ("0".equals(nfcCardResult.code)) {
                                            resultCode = nfcCardResult.resultCode;
                                            resultMsg = nfcCardResult.resultMsg;
                                        } else {
                                            resultCode = nfcCardResult.code;
                                            resultMsg = nfcCardResult.msg;
                                        }
                                        // Only this branch updates the dialog text; the decrypt
                                        // failures keep the default network text.
                                        content = resultMsg;
                                    } else {
                                        WLogger.e("NfcActivity", "GetNfcResultEn result is null");
                                        reportDecryptFailed(nfcCode, nfcMsg, requestId, response, "decrypted_result_null", null);
                                        resultCode = "600105";
                                        resultMsg = "解码异常";
                                    }
                                } catch (Exception e) {
                                    WLogger.d("NfcActivity", "GetNfcResultEn decode exception=" + e);
                                    reportDecryptFailed(nfcCode, nfcMsg, requestId, response, "decrypt_exception", e);
                                    resultCode = "600105";
                                    resultMsg = "解码异常";
                                }
                            } else {
                                WLogger.e("NfcActivity", "GetNfcResultEnResult enMsg null");
                                reportDecryptFailed(nfcCode, nfcMsg, requestId, response, "encrypted_message_empty", null);
                                resultCode = "600104";
                                resultMsg = "网络不给力";
                            }
                        } else {
                            WLogger.e("NfcActivity", "GetNfcResultEnResult response null");
                            reportDecryptFailed(nfcCode, nfcMsg, requestId, null, "response_null", null);
                            resultCode = "600104";
                            resultMsg = "网络不给力";
                        }
                        // Uploads without request id (failures) offer a retry, with the SDK tip
                        // taking priority over the server text; uploads with one mark the network
                        // half done and try to exit.
                        if(requestId == null){
                            showRetryDialog(!TextUtils.isEmpty(retryTips) ? retryTips : content);
                        }else{
                            netRequestFinished = true;
                            endAniAndExit(false, requestId);
                        }
                    }


                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errorType, int errCode, String errDesc, IOException realException) {
                        WLogger.e("NfcActivity", "onFailed msg=" + errDesc + " code=" + errCode);
                        // A network failure on a failure upload offers a retry; on a success
                        // upload the page ends with the network-error code once the animation is
                        // also done.
                        if(requestId == null){
                            showRetryDialog("网络不给力，请稍后重试");
                            return;
                        }
                        resultCode = "600104";
                        resultMsg = "网络不给力";
                        netRequestFinished = true;
                        endAniAndExit(false, requestId);
                    }

                    @Override
                    public void onFinish() {
                        // Clears the in-progress mark when the request finishes.
                        uploadInProgress = false;
                    }
                });

    }

    /**
     * Starts the scan animation of one session on the UI thread: the page back in its waiting
     * state, then step 0 of AnimationStep. A session replaced before this runs does nothing.
     */
    private static final class ScanAnimationStart implements Runnable {
        private final NfcActivity activity;
        private final int session;

        ScanAnimationStart(NfcActivity activity, int session) {
            this.activity = activity;
            this.session = session;
        }

        @Override
        public void run() {
            // The session check stops a start queued before a newer state from redrawing the scan.
            if (session != activity.sessionId || activity.finishSdk || activity.isFinishing()) {
                return;
            }
            activity.finishIv.clearAnimation();
            activity.finishIv.setVisibility(View.GONE);
            activity.rightIv.setImageResource(R.mipmap.wb_nfc_phone);
            // The first card step runs at once on this thread instead of being scheduled.
            new AnimationStep(activity, AnimationStep.STEP_CARD).run();
        }
    }

    /**
     * One step of the animations, on the UI thread. STEP_CARD: the card slides towards the phone;
     * STEP_WAVES: waves pulse out from the phone; each schedules the other on handler (as
     * pendingRunnable), so the scan animation loops until the session changes, the finish
     * animation begins or the page ends. STEP_FINISHED: the finish animation has played, so
     * animationDone is set and the page ends once the upload is done too. A step of a replaced
     * session does nothing.
     */
    private static final class AnimationStep implements Runnable {
        static final int STEP_CARD = 0;
        static final int STEP_WAVES = 1;
        static final int STEP_FINISHED = 2;
        static final long CARD_MS = 800;
        static final long WAVES_MS = 1200;

        private final NfcActivity activity;
        private final int step;
        private final int session;

        AnimationStep(NfcActivity activity, int step) {
            this.activity = activity;
            this.step = step;
            // The session is captured at construction, when runAnimationStep creates the step
            // after schedule has already checked it.
            this.session = activity.sessionId;
        }

        @Override
        public void run() {
            if (session != activity.sessionId || activity.finishSdk) {
                return;
            }
            if (step == STEP_FINISHED) {
                // The finish step counts only if the page is still in the success state; a retry
                // in between cleared readerStopped.
                if (activity.readerStopped) {
                    activity.animationDone = true;
                    activity.endAniAndExit(false, NfcParams.getReqId());
                }
                return;
            }
            // Scan steps stop once a success began or the page is finishing.
            if (activity.readerStopped || activity.isFinishing()) {
                return;
            }
            if (step == STEP_CARD) {
                activity.waveIv.clearAnimation();
                activity.waveIv.setVisibility(View.GONE);
                activity.waveBigIv.clearAnimation();
                activity.waveBigIv.setVisibility(View.GONE);
                // The card slides from a quarter page to the left; with 1080 px it moves from -270
                // to 0 over 800 ms and stays there.
                TranslateAnimation slide = new TranslateAnimation(-activity.getPageWidth() / 4, 0, 0, 0);
                slide.setDuration(CARD_MS);
                slide.setFillAfter(true);
                activity.leftIv.startAnimation(slide);
                // The waves follow after the 800 ms slide.
                schedule(activity, session, STEP_WAVES, CARD_MS);
            } else {
                activity.waveIv.setVisibility(View.VISIBLE);
                activity.waveBigIv.setVisibility(View.VISIBLE);
                activity.waveIv.startAnimation(pulse(0));
                // The big wave starts 400 ms later and runs 800 ms, so both waves end together at
                // 1200 ms.
                activity.waveBigIv.startAnimation(pulse(WAVES_MS / 3));
                // Card step again after 1200 ms, so one loop takes 2000 ms.
                schedule(activity, session, STEP_CARD, WAVES_MS);
            }
        }

        /** A wave growing from half size while it fades out. */
        private static Animation pulse(long offset) {
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            // Shortening by the offset keeps every wave ending at WAVES_MS.
            set.setDuration(WAVES_MS - offset);
            set.setStartOffset(offset);
            return set;
        }

        /**
         * Posts step after delayMs on handler; it is dropped by removePendingRunnable, and when it
         * runs after the session has changed.
         */
        static void schedule(final NfcActivity activity, final int session, final int step, long delayMs) {
            // No handler after onDestroy, so the chain stops.
            Handler h = activity.handler;
            if (h == null) {
                return;
            }
            Runnable next = new Runnable() {
                @Override
                public void run() {
                    if (session == activity.sessionId) {
                        activity.runAnimationStep(step);
                    }
                }
            };
            // Overwrites the previous reference; only this latest step can be cancelled by
            // removePendingRunnable.
            activity.pendingRunnable = next;
            h.postDelayed(next, delayMs);
        }
    }

    /**
     * The finish animation of one session, on the UI thread: the scan animation stops, the phone
     * shows the finish background and the finish mark scales in; when it has played,
     * AnimationStep's STEP_FINISHED ends the page. A session replaced before this runs does
     * nothing.
     */
    private static final class FinishAnimation implements Runnable {
        static final long FINISH_MS = 1000;

        private final NfcActivity activity;
        private final int session;

        FinishAnimation(NfcActivity activity, int session) {
            this.activity = activity;
            this.session = session;
        }

        @Override
        public void run() {
            if (session != activity.sessionId || activity.finishSdk) {
                return;
            }
            activity.leftIv.clearAnimation();
            activity.waveIv.clearAnimation();
            activity.waveIv.setVisibility(View.GONE);
            activity.waveBigIv.clearAnimation();
            activity.waveBigIv.setVisibility(View.GONE);
            activity.rightIv.setImageResource(R.mipmap.wb_nfc_finish_bg);
            activity.finishIv.setVisibility(View.VISIBLE);
            // The mark scales in from its center over 500 ms, and STEP_FINISHED follows 1000 ms
            // after the start.
            ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(FINISH_MS / 2);
            activity.finishIv.startAnimation(grow);
            AnimationStep.schedule(activity, session, AnimationStep.STEP_FINISHED, FINISH_MS);
        }
    }
}
