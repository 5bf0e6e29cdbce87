/*
 * Drives NFC identity-document reading as a single shared object: init checks the Bundle input,
 * builds a fresh HTTP client and logs in through LoginService. startActivityForNfc opens a UI
 * activity, while enableReaderMode runs a read with no UI: the Android adapter's reader mode hands
 * tags to TagReaderCallback, which calls startReadCard to start the EidLinkSE reader. A read
 * result is uploaded by uploadNfcResult, and finishNoUi hands the final code to the state
 * listener. currentSessionId makes the callbacks of older reads stale. The flags readingActive,
 * finished and resultReported let one outcome win per session, and initReady and recognizeReady
 * reject overlapping init and start calls.
 */
package com.tencent.cloud.huiyansdknfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.valnoto.idocr.sdk.EidLinkSE;
import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.idocr.sdk.listener.OnGetResultListener;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeLog;
import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.callback.SessionTracker;
import com.tencent.cloud.huiyansdknfc.domain.DomainChain;
import com.tencent.cloud.huiyansdknfc.net.GetNfcResultEn;
import com.tencent.cloud.huiyansdknfc.net.JLParam;
import com.tencent.cloud.huiyansdknfc.net.LoginRequestEn;
import com.tencent.cloud.huiyansdknfc.net.LoginService;
import com.tencent.cloud.huiyansdknfc.net.NfcResult;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds all state for one init and for the read sessions that follow it. Fields are written from
 * the caller's thread, the UI thread, the timer, the handler thread and network callbacks, so the
 * atomics and the session checks carry the ordering rules.
 */
public class WbCloudNfcSDK {
    /**
     * Bundle key for the card type. checkParams reads it with a default of "1" and
     * buildInputProperties reports it raw.
     */
    public static final String NFC_TYPE = "nfc_type";
    /**
     * Bundle key for the read window as a long. Only a value above zero counts as a caller-set
     * limit.
     */
    public static final String NFC_TIME = "nfc_time";
    /**
     * Bundle key for the InputData object. A value of any other Serializable type is treated as
     * absent.
     */
    public static final String INPUT_DATA = "inputData";

    /**
     * Set by init before anything else runs. It is the context for every analytics event and for
     * the NFC permission check, and it is null until the first init that passes a context.
     */
    Context context;
    /**
     * Card type from the Bundle. startReadCard calls readIDCard for "1" and readTravel for "3",
     * and it aborts with 600106 for any other value.
     */
    private String nfcType;
    /**
     * Read window in milliseconds, used as the CountDownTimer length. checkParams fills it from
     * NFC_TIME or from the per-type default, and enableReader may overwrite it.
     */
    private long nfcTime;
    /**
     * The three travel-card fields are cleared on every successful parameter check. They are only
     * filled again when the type is "3".
     */
    private String travelCardNo;
    private String travelCardBirth;
    private String travelCardValidate;
    /**
     * Volatile because enableReader reads it on the UI thread while init writes it on the caller's
     * thread.
     */
    private volatile boolean hasTimeLimit = false;

    /**
     * Receiver for the activity-based flow. It is replaced on each accepted startActivityForNfc
     * call and is not cleared by releaseNfcSdk.
     */
    private NfcResultListener nfcResultListener;
    /**
     * Receiver for the reader-mode flow. finishNoUi and the eID callbacks read it, and
     * releaseNfcSdk sets it to null.
     */
    private NfcResultWithStateListener nfcStateListener;
    /**
     * Captured by startLogin when the login begins, so a later init that replaces this field does
     * not redirect earlier replies.
     */
    private NfcLoginListener loginListener;
    /**
     * Set in enableReader and set to null by disableNfcReaderMode, so repeated disable calls after
     * the first do nothing until a new enable.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Needed to call disableReaderMode on the adapter. If it is null, the adapter reference is
     * still dropped without that call.
     */
    private Activity activity;

    /**
     * The service port, service IP and protocol version are only stored and read back through
     * their accessors here.
     */
    private String nfcServicePort;
    private String nfcServiceIp;
    private String authProtocolVersion;

    /**
     * True while no init is in progress. init takes it with compareAndSet, and every failure path
     * in this class gives it back through resetInitReady, which is package-visible.
     */
    private final AtomicBoolean initReady = new AtomicBoolean(true);

    /**
     * True while startActivityForNfc may launch. Only resetCanDoNfcSdkRecognise sets it back to
     * true.
     */
    private final AtomicBoolean recognizeReady = new AtomicBoolean(true);

    /** 初始化重复门禁:防止并发 init 覆盖 session/context/payload */
    private final Object initLock = new Object();
    /** 初始化期间收到的重复 init 事件,会在原始初始化成功后补发 */
    private final List<Properties> pendingInitReports = new ArrayList<>();
    /** 原始初始化 orderNo,用于补发事件 */
    private volatile String initOrderNo;
    /** 原始初始化 session,用于识别过期 init 结果 */
    private long initSessionId;
    /** 标识当前初始化会话是否允许补发重复 init 观测事件 */
    private boolean initSucceeded;

    /** 是否需要法律依据授权显示状态, 1:需要   0:不需要*/
    String needAuth = "0";
    /**
     * Starts empty and is exposed through getProtocolCorpName.
     */
    String protocolCorpName = "";
    /**
     * Plain values behind setters and getters. This class does not read them itself.
     */
    private String envCode;
    private String mod;
    /**
     * Set to the client's base URL each time a login response is decrypted, after any host switch
     * has been applied.
     */
    private String cachedLoginUrl;
    /** The eID reader's app id from the login reply (jlParam.nfcAppId). */
    String nfcAppId;
    /** The name of the consent protocol from the login reply, shown by NfcGuideActivity. */
    String protocolName;
    /**
     * Taken from InputData and used only in the login query string. checkParams clears it first,
     * so a failed init leaves it null.
     */
    private String openApiNonce;
    /**
     * The thread and handler are created together on the first enableReaderMode and kept until
     * releaseNfcSdk quits the thread.
     */
    private HandlerThread handlerThread;
    Handler handler;
    /**
     * Only one timer is tracked. cancelTimeout stops it and clears the field, so a stale timer is
     * never cancelled twice.
     */
    private CountDownTimer timeoutTimer;
    /**
     * The counter and the current login id are guarded by the HostSwitcher's own lock. Closed
     * starts as true, so no session counts as active before the first beginLoginSession.
     */
    private long sessionSeq;
    private long loginSessionId;
    private boolean loginSessionClosed = true;
    /**
     * Reset to 0 by every init. It is public for other classes of the SDK.
     */
    public long pendingSessionId;
    /**
     * True only while the eID reader may deliver a result. Each success, failure and abort path
     * takes it with compareAndSet(true, false), so only one of them proceeds.
     */
    final AtomicBoolean readingActive = new AtomicBoolean(false);
    /**
     * Claimed through markFinished. enableReaderMode resets it, and releaseNfcSdk leaves it set.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Guards finishNoUi so the state listener gets at most one onFinish per session.
     * enableReaderMode resets it.
     */
    private final AtomicBoolean resultReported = new AtomicBoolean(false);
    /**
     * Incremented by enableReaderMode and releaseNfcSdk. Any timer, reader or network callback
     * carrying an older value fails isCurrentSession and stops.
     */
    private volatile long currentSessionId = 0;

    /**
     * The single instance keeps a Context and an Activity in a static field, which lint flags as a
     * leak risk, so the warning is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static WbCloudNfcSDK instance = null;

    /**
     * Replaced by every createOkHttp call. setBaseUrl writes into whichever client is current.
     */
    private WeOkHttp okHttp;
    /**
     * Volatile because buildDomainProperties reads it from network callbacks while init resets and
     * sets it.
     */
    private volatile InputData inputData;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private WbCloudNfcSDK() {

    }

    /**
     * Double-checked locking. The volatile field keeps another thread from seeing a half-built
     * instance between the two null checks.
     */
    public static WbCloudNfcSDK getInstance() {
        if (instance == null) {
            synchronized (WbCloudNfcSDK.class) {
                if (instance == null) {
                    instance = new WbCloudNfcSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the default base URL from the environment and abroad flags in the config, then
     * installs a new client in okHttp and returns it.
     */
    private WeOkHttp createOkHttp() {
        String baseUrl = DomainChain.getDefaultBaseUrl(WbCloudNfcConfig.getInstance().isSitEnv(),
                WbCloudNfcConfig.getInstance().isAbroad());
        WLogger.d("WbCloudNfcSDK", "baseUrl:" + baseUrl);

        // Request bodies are logged only when logging is enabled in the config. Otherwise the
        // level is NONE.
        WeLog.Builder builder = new WeLog.Builder()
                .setLevel(WbCloudNfcConfig.getInstance().isEnableLog()? WeLog.Level.BODY : WeLog.Level.NONE)
                .setPrettyLog(true)
                .setCutLongStr(true)
                .setLogger(new WeLog.Logger() {
                    @Override
                    public void log(String message) {
                        WLogger.d("WeHttp",message);
                    }
                }).setLogWithTag(true);

        okHttp = new WeOkHttp();
        // All three timeouts get the same value, and cookies are held in memory for this client
        // only.
        okHttp.config().timeout(14, 14, 14)
                .log(builder)
                .cookieMemory()
                .baseUrl(baseUrl);

        return okHttp;
    }

    /**
     * 检验NFC操作权限
     */
    public boolean checkOpPermission() {
        // Depends on the context stored by init, so a call before any init passes null to the
        // permission helper.
        return NfcPermissionUtils.hasNfcPermission(context);
    }

    /**
     * Stops a no-UI read without starting a new session. The eID reader is stopped only if a read
     * was active, and its late callbacks then fail the readingActive check and are ignored.
     */
    public synchronized void disableReaderMode() {
        WLogger.d("WbCloudNfcSDK", "disableReaderMode()");
        cancelTimeout();
        if (readingActive.getAndSet(false)) {
            stopEidReader();
        }
        disableNfcReaderMode();
    }

    public synchronized void enableReaderMode(Activity activity, NfcResultWithStateListener listener) {
        // Pre-increment, so the first session is 1. Doing this before anything else makes every
        // callback of the previous session stale at once.
        long thisSession = ++currentSessionId;
        reportEvent(activity, "NfcSdkEnableReaderModeInput", listener != null, thisSession);
        // Tears down any previous read before the new activity and listener are stored, so
        // disableNfcReaderMode still sees the old activity.
        cancelTimeout();
        if (readingActive.getAndSet(false)) {
            stopEidReader();
        }
        disableNfcReaderMode();
        this.activity = activity;
        this.nfcStateListener = listener;
        // Both outcome flags are reset for the new session. Any early return below can therefore
        // report once through finishNoUi.
        finished.set(false);
        resultReported.set(false);

        // The reader's app id is empty when no login has configured it, so this is reported as
        // init not called (600106).
        if (TextUtils.isEmpty(EidLinkManager.appId)) {
            finishNoUi(thisSession, "600106", "未调用初始化接口", null);
            return;
        }

        if (activity == null) {
            finishNoUi(thisSession, "600102", "activity不能为空", null);
            return;
        }
        // The handler thread is created once and reused by later sessions until releaseNfcSdk
        // clears it.
        if (handler == null) {
            handlerThread = new HandlerThread("wbcloudnfc");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        // The adapter checks and reader mode run on the UI thread. By then another enable or a
        // release may have moved the session on, which enableReader checks first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableReader(activity, listener, thisSession);
            }
        });
    }

    /**
     * Checks run in this order and each ends the session with its own code: activity finishing
     * 600101, no adapter 600100, permission missing 600108, NFC switched off 600107. Only then are
     * the timer and reader mode started.
     */
    private void enableReader(Activity activity, NfcResultWithStateListener listener, long thisSession) {
        if (!isCurrentSession(thisSession)) {
            return;
        }
        if (activity.isFinishing()) {
            finishNoUi(thisSession, "600101", "用户取消操作", null);
            return;
        }
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (nfcAdapter == null) {
            finishNoUi(thisSession, "600100", "设备不支持", null);
            return;
        }
        if (!checkOpPermission()) {
            finishNoUi(thisSession, "600108", "NFC权限未开启", null);
            return;
        }
        if (!nfcAdapter.isEnabled()) {
            finishNoUi(thisSession, "600107", "系统设置中未启用NFC功能", null);
            return;
        }

        // Only a positive nfc_time passed to init sets hasTimeLimit. Otherwise each enable uses
        // init's default window: 60 000 ms for type "3", 20 000 ms for the others.
        if (!hasTimeLimit) {
            nfcTime = "3".equals(nfcType) ? 60 * 1000 : 20 * 1000;
        }

        // onTick does nothing; only onFinish matters. On expiry it claims the finish through
        // markFinished, so a result that finished first makes the timeout a no-op. Otherwise it
        // stops reading and uploads 600103.
        timeoutTimer = new CountDownTimer(nfcTime, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (!markFinished(thisSession)) {
                    return;
                }
                readingActive.set(false);
                stopEidReader();
                disableNfcReaderMode();
                // uploadNfcResult reports 600103 as the final code whatever the server answers,
                // because that code is special-cased in its success path.
                uploadNfcResult("600103", "识别超时", null, thisSession);
            }
        }.start();

        WLogger.d("WbCloudNfcSDK", "ReadCardManagmer appId=" + EidLinkManager.appId);
        WLogger.d("WbCloudNfcSDK", "ReadCardManagmer ip=" + EidLinkManager.serverIp);
        WLogger.d("WbCloudNfcSDK", "ReadCardManagmer port=" + EidLinkManager.port);
        WLogger.d("WbCloudNfcSDK", "ReadCardManagmer envCode=" + EidLinkManager.envCode);

        Bundle options = new Bundle();
        // Sets the adapter's tag presence check interval to 300 ms.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
        try {
            WLogger.d("WbCloudNfcSDK", "ReadCardManagmer " + "enableReaderMode()");
            // The callback is bound to this session and listener. The flags enable NFC-A, B, F, V
            // and barcode tags.
            nfcAdapter.enableReaderMode(activity,
                    new TagReaderCallback(this, thisSession, activity, listener),
                    NfcAdapter.FLAG_READER_NFC_A
                    | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F
                    | NfcAdapter.FLAG_READER_NFC_V
                    | NfcAdapter.FLAG_READER_NFC_BARCODE, options);
        } catch (SecurityException e) {
            WLogger.e("WbCloudNfcSDK", "enableReaderMode permission denied=" + e);
            reportExceptionEvent("NfcReaderModePermissionDenied", thisSession, e);
            cancelTimeout();
            finishNoUi(thisSession, "600108", "NFC权限未开启", null);
        } catch (RuntimeException e) {
            WLogger.e("WbCloudNfcSDK", "enableReaderMode exception=" + e);
            reportExceptionEvent("NfcReaderModeEnableException", thisSession, e);
            cancelTimeout();
            finishNoUi(thisSession, "600106", "开启NFC识别失败", null);
        }
    }

    /**
     * 发现卡片后按 nfcType 开始读卡, 由 TagReaderCallback 调用
     */
    void startReadCard(Activity activity, Tag tag, long thisSession) {
        // A tag that arrives after the session changed or while no read is active is dropped with
        // no report.
        if (!isCurrentSession(thisSession) || !readingActive.get()) {
            return;
        }
        String reqId;
        String msg;
        // The reader object is static in EidLinkManager and may be null if it was never set up.
        // That case falls through to an abort with NfcParams' reqId.
        if (EidLinkManager.eidLinkSE != null) {
            try {
                // getInstance() returns this same singleton, so these reads see the fields of this
                // object.
                if ("1".equals(getInstance().getNfcType())) {
                    WLogger.d("WbCloudNfcSDK", "onNfcEvent cardType =1");
                    reportReadRequest(thisSession, "readIDCard");
                    EidLinkManager.eidLinkSE.readIDCard(tag, createResultListener(thisSession));
                    return;
                }
                if ("3".equals(getInstance().getNfcType())) {
                    WLogger.e("WbCloudNfcSDK", "onNfcEvent cardType ==3,port= " + EidLinkManager.port);
                    reportReadRequest(thisSession, "readTravel");
                    // The service port is handed to the reader before readTravel is called.
                    EidLinkManager.eidLinkSE.setHttpReadTravelPort(EidLinkManager.port);
                    EidLinkManager.eidLinkSE.readTravel(tag, getInstance().getTravel_card_no(),
                            getInstance().getTravel_card_birth(), getInstance().getTravel_card_validate(), true,
                            createResultListener(thisSession));
                    return;
                }
                // Any type other than "1" or "3" is reported and aborted with NfcParams' reqId.
                reportExceptionEvent("JLSdkReadUnsupportedCardType", thisSession, null);
                abortReading(thisSession, "600106", "初始化NFC SDK出错", NfcParams.getReqId());
                return;
            } catch (RuntimeException | LinkageError e) {
                WLogger.e("WbCloudNfcSDK", "start reading card exception=" + e);
                reportExceptionEvent("JLSdkReadStartException", thisSession, e);
                msg = "NFC SDK出错";
                reqId = null;
            }
        } else {
            WLogger.e("WbCloudNfcSDK", "ReadCardManager.eid == null");
            reportExceptionEvent("JLSdkReadNotInitialized", thisSession, null);
            reqId = NfcParams.getReqId();
            msg = "初始化NFC SDK出错";
        }
        // Shared tail for the thrown case and the missing-reader case. Both abort with 600106 and
        // their own message and reqId.
        abortReading(thisSession, "600106", msg, reqId);
    }

    /**
     * All three conditions must hold, in this order. The readingActive compareAndSet and
     * markFinished together make sure a timer or reader result cannot also finish this session. If
     * no read was active, nothing is stopped and no result is reported.
     */
    void abortReading(long thisSession, String code, String msg, String reqId) {
        if (isCurrentSession(thisSession) && readingActive.compareAndSet(true, false)
                && markFinished(thisSession)) {
            cancelTimeout();
            stopEidReader();
            disableNfcReaderMode();
            finishNoUi(thisSession, code, msg, reqId);
        }
    }

    public String getAuthProtocolVersion() {
        return authProtocolVersion;
    }

    public String getEnvCode() {
        return envCode;
    }

    public String getMod() {
        return mod;
    }

    public String getNeedAuth() {
        return needAuth;
    }

    public NfcResultListener getNfcResultListener() {
        return nfcResultListener;
    }

    public String getNfcServiceIp() {
        return nfcServiceIp;
    }

    public String getNfcServicePort() {
        return nfcServicePort;
    }

    /**
     * Before the first enable this is checkParams' value. Afterwards it may hold enableReader's
     * default.
     */
    public long getNfcTime() {
        return nfcTime;
    }

    public String getNfcType() {
        return nfcType;
    }

    public String getProtocolCorpName() {
        return protocolCorpName;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getTravel_card_birth() {
        return travelCardBirth;
    }

    public String getTravel_card_no() {
        return travelCardNo;
    }

    public String getTravel_card_validate() {
        return travelCardValidate;
    }

    /**
     * Builds the client on demand if init has not done so.
     */
    public WeOkHttp getWeOkHttp() {
        if (okHttp != null) {
            return okHttp;
        }

        return createOkHttp();
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param data 透传参数
     * @param listener 初始化结果监听器
     */
    public void init(Context context, Bundle data, NfcLoginListener listener) {
        // Whether this call took the init gate, and the init session it belongs to.
        final boolean acquired;
        final long currentInitSession;
        synchronized (initLock) {
            // Taking the gate, bumping the session, clearing the success flag and emptying the
            // duplicate queue all happen under one lock. A duplicate call therefore sees either
            // the old session or the fully reset new one.
            acquired = initReady.compareAndSet(true, false);
            if (acquired) {
                initSessionId++;
                initSucceeded = false;
                pendingInitReports.clear();
            }
            currentInitSession = initSessionId;
        }
        // A rejected call is reported against the running init's session and fails with 600102.
        // Its session id lets notifyLoginFailed decide whether a throwing listener may be
        // reported.
        if (!acquired) {
            WLogger.w("WbCloudNfcSDK", "NFC SDK is initializing, reject duplicate init");
            reportDuplicateInit(context, data, currentInitSession);
            notifyLoginFailed(listener, "600102", "NFC SDK正在初始化，请勿重复调用", currentInitSession);
            return;
        }
        // A null context fails before any state changes. The session -1 never equals
        // initSessionId, which starts at 0 and only grows, so a throwing listener is only logged.
        // The finally block releases the gate whatever the listener does.
        if (context == null) {
            try {
                notifyLoginFailed(listener, "600102", "传入context为空！", -1L);
            } finally {
                synchronized (initLock) {
                    if (currentInitSession == initSessionId) {
                        pendingInitReports.clear();
                    }
                }
                resetInitReady();
            }
            return;
        }

        // Per-init state is reset before prepareSdk so the new client, logging and reporting start
        // from this call's values.
        this.loginListener = listener;
        inputData = null;
        pendingSessionId = 0;
        this.context = context;
        prepareSdk();
        // Returns whether the analytics reporter started. That decides whether queued duplicate
        // reports can be sent.
        boolean initWaReady = readInputData(context, data);
        List<Properties> pendingReports = new ArrayList<>();
        // Success and the queued duplicates are taken under the lock, and only if this init's
        // session is still current. Duplicates arriving after this point are reported directly by
        // reportDuplicateInit.
        synchronized (initLock) {
            if (currentInitSession == initSessionId) {
                initSucceeded = initWaReady;
                pendingReports.addAll(pendingInitReports);
                pendingInitReports.clear();
            }
        }
        if (!initWaReady) {
            WLogger.e("WbCloudNfcSDK", "WA init failed, init input events may be unavailable");
        } else {
            // Duplicates queued while the reporter was starting are sent now. If it failed to
            // start they are dropped.
            for (Properties pendingReport : pendingReports) {
                reportInitInput(this.context, initOrderNo, pendingReport);
            }
        }
        WLogger.d("WbCloudNfcSDK", "init");

        // checkParams has already notified the listener and released the gate on failure.
        if (!checkParams(context, data)) {
            return; //checkParams 已经回调登录失败
        }

        if (!checkNfcAvailable(context)) {
            return; // checkNfcAvailable 已经回调登录失败
        }
        // The session tracker gets the application context rather than the caller's context.
        SessionTracker.getInstance().init(this.context.getApplicationContext());
        WLogger.d("WbCloudNfcSDK", "checkParams");

        // The query is built from the NfcParams values that checkParams just stored, plus the
        // nonce held on this object.
        String loginUrl = "api/idap/nfcLogin?app_id=" + NfcParams.getAppId() + "&version="
                + NfcParams.getVersion() + "&nonce=" + openApiNonce + "&user_id=" + NfcParams.getUserId()
                + "&sign=" + NfcParams.getSign() + "&Tag_orderNo=" + NfcParams.getOrderNo();

        WLogger.d("WbCloudNfcSDK", "before login ocrCertId=" + NfcParams.getOcrCertId());

        // Login runs asynchronously. init returns here, and the listener hears the outcome through
        // the LoginCallback below.
        startLogin(loginUrl, NfcParams.getDeviceInfo(), NfcParams.getOrderNo(), NfcParams.getOcrCertId());
    }

    private void startLogin(final String url, final String deviceInfo, final String orderNo,
                             final String certId) {
        WLogger.d("WbCloudNfcSDK", "getLoginStateEn start" + url);
        // Taken once, so the logged time on success covers every attempt since the login started.
        final long startTime = System.currentTimeMillis();

        // Snapshot of the listener so that every reply of this login goes to the caller who
        // started it.
        final NfcLoginListener listener = loginListener;

        // The switcher's methods are synchronized on the switcher object, not on the SDK. A login
        // session opens with beginLoginSession and closes once on complete or invalidate, and
        // base-URL changes are accepted only while it is open. A late reply from a replaced login
        // therefore cannot move the host.
        LoginService.HostSwitcher hostSwitcher = new LoginService.HostSwitcher() {
            // Applies a host switch only for the open session. It returns false so the caller can
            // tell the switch was refused.
            @Override
            public synchronized boolean setLoginBaseUrl(long session, String baseUrl) {
                if (!isLoginSessionActive(session)) {
                    return false;
                }
                setBaseUrl(baseUrl);
                return true;
            }

            // Opens a new login session with the next id from the shared counter, which replaces
            // any session still open.
            @Override
            public synchronized long beginLoginSession() {
                loginSessionId = ++sessionSeq;
                loginSessionClosed = false;
                return loginSessionId;
            }

            @Override
            public synchronized boolean isLoginSessionActive(long session) {
                return loginSessionId == session && !loginSessionClosed;
            }

            // Closes the session once. A null base URL completes without changing the host, and a
            // second call for the same session returns false.
            @Override
            public synchronized boolean completeLoginSession(long session, String baseUrl) {
                if (!isLoginSessionActive(session)) {
                    return false;
                }
                if (baseUrl != null) {
                    setBaseUrl(baseUrl);
                }
                loginSessionClosed = true;
                return true;
            }

            // Closes the current session whatever its id, so even its pending replies are refused.
            @Override
            public synchronized void invalidateLoginSession() {
                loginSessionClosed = true;
            }
        };

        LoginService loginService = new LoginService(hostSwitcher, WbCloudNfcConfig.getInstance());

        LoginService.LoginAttempt attempt = new LoginService.LoginAttempt() {
            // One request attempt with its own AES key. An empty key is regenerated once, and the
            // same key is passed back on success so the reply can be decrypted with it.
            @Override
            public void execute(final String attemptUrl, final String domain, long timeoutMs, boolean wholeRequestTimeout, final LoginService.AttemptCallback callback) {
                String aesKey0 = AesCipher.generateKey();
                if (TextUtils.isEmpty(aesKey0)) {
                    aesKey0 = AesCipher.generateKey();
                }
                // Stays null if encrypting the key fails. The request is still sent after a
                // warning event carrying the attempt URL.
                String enAESKey = null;
                final String aesKey = aesKey0;
                try {
                    enAESKey = DisplayUtils.encryptAesKey(aesKey.getBytes("utf8"));
                    WLogger.d("WbCloudNfcSDK", "get enAESKey:" + enAESKey);
                } catch (Exception e) {
                    WLogger.e("WbCloudNfcSDK", "enAESKey failed:" + e.getLocalizedMessage());
                    Properties properties = KycWaReporter.newProperties();
                    KycWaReporter.putProperty(properties, "url", attemptUrl);
                    KycWaReporter.putException(properties, e);
                    KycWaReporter.getInstance().trackWarnEvent(WbCloudNfcSDK.this.context,
                            "NfcLoginEncryptKeyFailed", properties);
                }
                // Uses the okHttp field directly, so it runs against the client built by this init
                // and any host set since then.
                LoginRequestEn.requestExec(okHttp, attemptUrl, deviceInfo, orderNo, certId,
                        timeoutMs, wholeRequestTimeout, aesKey, enAESKey, domain,
                        new WeReq.Callback<LoginRequestEn.LoginRequestEnResponse>() {
                            @Override
                            public void onStart(WeReq weReq) {

                            }

                            @Override
                            public void onSuccess(WeReq weReq, LoginRequestEn.LoginRequestEnResponse loginRequestEnResponse) {
                                WLogger.d("WbCloudNfcSDK", "getLoginStateEn onSuccess spendtime=" + (System.currentTimeMillis() - startTime));
                                callback.onSuccess(loginRequestEnResponse, aesKey);
                            }

                            @Override
                            public void onFinish() {

                            }

                            // Only the error type, code and message are passed on to LoginService.
                            // The IOException is logged nowhere else.
                            @Override
                            public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String msg, IOException e) {
                                WLogger.d("WbCloudNfcSDK","LoginRequestEn onFailed errType="
                                        + errType + ",code=" + errCode + ",msg=" + msg);
                                callback.onFailed(errType, errCode, msg);
                            }
                        });
            }
        };

        // The reply goes to LoginCallback, which also starts the eID reader; it calls none of the
        // four methods below.
        LoginCallback callback = new LoginCallback(this, listener) {
            // Success, failure, decrypted-response and decrypt-failure handlers delegate to the
            // report and notify helpers on the SDK.
            public void onLoginSuccess(long session, String resultDomain) {
                notifyLoginSuccess(listener, resultDomain);
            }
            public void onLoginFailed(long session, String resultDomain, String code, String msg) {
                finishLoginFailure(listener, code, msg, resultDomain);
            }
            public void onLoginResponse(long session, String resultDomain, LoginRequestEn.Result result) {
                reportLoginResponse(resultDomain, result);
                // Remembers the base URL in effect when the response was decrypted.
                cachedLoginUrl = WbCloudNfcSDK.this.getWeOkHttp().config().getBaseUrl();
            }
            public void onLoginResponseDecryptFailed(long session, String resultDomain, LoginRequestEn.LoginRequestEnResponse response, String stage, Throwable error) {
                reportLoginDecryptFailed(resultDomain, response, stage, error);
            }
        };

        // Hands the URL, the attempt and the callback to LoginService with the SDK context.
        loginService.startLogin(WbCloudNfcSDK.this.context, url, 0, attempt, callback);
    }

    /**
     * NFC 不可用时结束当前识别, sysOff 为 true 表示系统设置中未启用 NFC
     */
    public void onNfcError(boolean sysOff) {
        // Ends the current session with 600107 when the system setting is off and 600100
        // otherwise. markFinished makes it a no-op if a result, timeout or abort already finished
        // the session.
        String code;
        String msg;
        if (sysOff) {
            code = "600107";
            msg = "系统设置中未启用NFC功能";
        } else {
            code = "600100";
            msg = "设备不支持";
        }
        // Uses whatever session is current at call time, because no session id is passed in.
        long thisSession = currentSessionId;
        if (markFinished(thisSession)) {
            cancelTimeout();
            readingActive.set(false);
            disableNfcReaderMode();
            finishNoUi(thisSession, code, msg, null);
        }
    }

    /**
     * Bumping the session first makes every timer, reader and network callback of the old session
     * stale before anything is torn down. finished stays true until the next enableReaderMode
     * resets it.
     */
    public synchronized void releaseNfcSdk() {
        WLogger.d("WbCloudNfcSDK", "releaseNfcSdk()");
        // 使旧会话失效
        currentSessionId++;
        // 停止超时计时器
        cancelTimeout();
        // 标记读卡结束
        readingActive.set(false);
        finished.set(true);
        // 关闭 NFC 读卡感应
        disableNfcReaderMode();
        // 停止 eID 读卡
        stopEidReader();
        // 释放资源
        if (handler != null) {
            // Passing null removes every pending callback and message on the handler, not just
            // some of them.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        // Local copy of the static reader, so the null check and the release use the same object.
        EidLinkSE se = EidLinkManager.eidLinkSE;
        if (se != null) {
            try {
                se.release();
            } catch (RuntimeException | LinkageError e) {
                WLogger.e("WbCloudNfcSDK", "release eid exception=" + e);
                reportExceptionEvent("JLSdkReleaseException", currentSessionId, e);
            }
        }
        // 清除临时持有的 UI 及回调，防止内存泄漏
        nfcStateListener = null;
        activity = null;
    }

    /**
     * Reopens the gate for startActivityForNfc. Until it is called, every later start is rejected
     * as a duplicate.
     */
    public void resetCanDoNfcSdkRecognise() {
        recognizeReady.set(true);
        WLogger.d("WbCloudNfcSDK", "resetCanDoNfcSdkRecognise " + recognizeReady.get());
    }

    /**
     * Reopens the gate for init. Each failure path in init, checkParams and checkNfcAvailable
     * calls it.
     */
    void resetInitReady() {
        initReady.set(true);
    }

    /**
     * Plain setters. None of these values is checked or used for control flow in this class.
     */
    public void setAuthProtocolVersion(String authProtocolVersion) {
        this.authProtocolVersion = authProtocolVersion;
    }

    public void setEnvCode(String envCode) {
        this.envCode = envCode;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public void setNfcResultListener(NfcResultListener nfcResultListener) {
        this.nfcResultListener = nfcResultListener;
    }

    public void setNfcServiceIp(String nfcServiceIp) {
        this.nfcServiceIp = nfcServiceIp;
    }

    public void setNfcServicePort(String nfcServicePort) {
        this.nfcServicePort = nfcServicePort;
    }

    /**
     * 开启NFC识别
     * @param context 上下文
     * @param nfcResultListener 识别结果回调
     */
    public void startActivityForNfc(Context context, NfcResultListener nfcResultListener) {
        // Session 0 is used because the activity flow has no reader session here.
        reportEvent(context, "NfcSdkStartActivityInput", nfcResultListener != null, 0);
        // Only one start may run until resetCanDoNfcSdkRecognise. A duplicate call gets 600102 on
        // its own listener and leaves the running listener untouched.
        if (!recognizeReady.compareAndSet(true, false)) {
            WLogger.w("WbCloudNfcSDK", "NFC SDK is recognizing, reject duplicate start");
            notifyResultListener(nfcResultListener, new WBNfcResult(getNfcType(), "600102",
                            "NFC SDK正在识别，请勿重复调用", NfcParams.getOrderNo(),
                            NfcParams.getOcrCertId(), null),
                    "startActivity_duplicate");
            return;
        }
        // Stored only after the gate is won, so a rejected call does not replace the running
        // listener.
        this.nfcResultListener = nfcResultListener;

        if (context == null) {
            notifyResultListener(nfcResultListener, new WBNfcResult(getNfcType(), "600102",
                            "context不能为空", NfcParams.getOrderNo(), NfcParams.getOcrCertId(), null),
                    "startActivity_context_null");
            resetCanDoNfcSdkRecognise();
            return;
        }

        Intent i = new Intent();
        // NEW_TASK lets the activity start from a context that is not an Activity, and CLEAR_TOP
        // reuses an existing instance in the task.
        final int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        i.setFlags(intentFlags);
        // needAuth "1", as set from the login reply, opens the consent guide first. Any other
        // value opens the read screen directly.
        i.setClass(context, needAuth.equals("1") ? NfcGuideActivity.class : NfcActivity.class);

        try {
            context.startActivity(i);
        } catch (RuntimeException e) {
            WLogger.e("WbCloudNfcSDK", "startActivityForNfc exception=" + e);
            reportExceptionEvent("NfcSdkStartActivityException", 0, e);
            notifyResultListener(this.nfcResultListener, new WBNfcResult(getNfcType(), "600106", "启动NFC SDK失败",
                            NfcParams.getOrderNo(), NfcParams.getOcrCertId(), null), "startActivity_exception");
            resetCanDoNfcSdkRecognise();
        }
    }

    /**
     * Checks only that an adapter exists, not that NFC is switched on. Both the exception case
     * (600106) and the no-adapter case (600100) notify the listener and release the gate in
     * finally.
     */
    private boolean checkNfcAvailable(Context context) {
        final Context appContext = context.getApplicationContext();
        // Prefers the application context and falls back to the given context when
        // getApplicationContext returns null.
        final Context capabilityContext = appContext != null ? appContext : context;
        final NfcAdapter adapter;
        try {
            adapter = NfcAdapter.getDefaultAdapter(capabilityContext);
        } catch (RuntimeException e) {
            WLogger.e("WbCloudNfcSDK", "check NFC capability exception=" + e);
            try {
                finishLoginFailure(loginListener, "600106", "检测NFC功能失败", null);
            } finally {
                resetInitReady();
            }
            return false;
        }

        if (adapter != null) {
            return true;
        }

        WLogger.w("WbCloudNfcSDK", "NFC adapter unavailable");
        try {
            finishLoginFailure(loginListener, "600100", "设备不支持NFC", null);
        } finally {
            resetInitReady();
        }
        return false;
    }

    /**
     * Tries in order: the last successful login domain turned into an https URL, then the client's
     * base URL, then the default for the environment. One trailing slash is removed, so a base
     * ending in "/" comes back without it.
     */
    public String getLoginBaseUrl() {
        String domain = WbCloudNfcConfig.getInstance().getLastLoginDomain();
        if (!TextUtils.isEmpty(domain)) {
            String url = DomainChain.buildHttpsUrl(domain);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        String baseUrl = getWeOkHttp().config().getBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = DomainChain.getDefaultBaseUrl(WbCloudNfcConfig.getInstance().isSitEnv(),
                    WbCloudNfcConfig.getInstance().isAbroad());
        }
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /**
     * Writes into the okHttp field, so it assumes init has already created a client.
     */
    private void setBaseUrl(String baseUrl) {
        WLogger.d("WbCloudNfcSDK", "baseUrl=" + baseUrl);
        okHttp.config().baseUrl(baseUrl);
    }

    /**
     * With logging on, each init picks a new local log file name from the current time in
     * milliseconds.
     */
    private void configureLog() {
        final WbCloudNfcConfig config = WbCloudNfcConfig.getInstance();
        WLogger.setEnable(config.isEnableLog(), "wbOcr");
        if (config.isEnableLog()) {
            WLogger.localLogFileName("WeOcrLog_"+System.currentTimeMillis());
        }
    }

    /**
     * Logging is set up first so the new client's logger follows the current enable flag.
     */
    private void prepareSdk() {
        configureLog();
        createOkHttp();
    }

    /**
     * Parses InputData only for reporting and never stores it. A read exception is logged and
     * treated as absent, and the real validation happens later in checkParams.
     */
    private boolean readInputData(Context context, Bundle data) {
        InputData parsedInputData = null;
        if (data != null) {
            try {
                Serializable serializable = data.getSerializable(INPUT_DATA);
                if (serializable instanceof InputData) {
                    parsedInputData = (InputData) serializable;
                }
            } catch (RuntimeException e) {
                WLogger.e("WbCloudNfcSDK", "InputData read exception for WA=" + e);
            }
        }
        // The start report runs before the bundle report so the reporter is set up with this
        // init's order number first.
        boolean initWaReady = reportInitStart(context, parsedInputData);
        reportInitBundle(context, data, "received");
        return initWaReady;
    }

    private boolean checkParams(Context context, Bundle data) {
        String errorMsg;
        // The previous init's inputData, nonce and card read's reqId are cleared first, so a
        // failed init does not keep them and a later run never reports an earlier reqId.
        inputData = null;
        openApiNonce = null;
        NfcParams.setReqId(null);
        if (data != null) {
            Serializable inputDataSerializable;
            try {
                // getSerializable can throw while unpacking the Bundle. That is reported with the
                // exception's class name and ends the check with its own message.
                inputDataSerializable = data.getSerializable(INPUT_DATA);
            } catch (RuntimeException e) {
                inputData = null;
                WLogger.e("WbCloudNfcSDK", "InputData read exception=" + e);
                reportIllegalParam(context, "inputData", e.getClass().getName());
                errorMsg = "传入InputData对象异常";
                reportInitFailure(errorMsg);
                return false;
            }
            // An object of another type is treated as missing and reported with its class name.
            inputData = inputDataSerializable instanceof InputData ?
                    (InputData) inputDataSerializable : null;
            if (inputData != null) {
                // Fields are checked in a fixed order: app id, user id, order number, version,
                // nonce, sign, cert id. The first empty one decides the message, and the fields
                // before it stay stored in NfcParams from this call.
                if (!TextUtils.isEmpty(inputData.openApiAppId)) {
                    NfcParams.setAppId(inputData.openApiAppId);
                    if (!TextUtils.isEmpty(inputData.openApiUserId)) {
                        NfcParams.setUserId(inputData.openApiUserId);
                        if (!TextUtils.isEmpty(inputData.orderNo)) {
                            NfcParams.setOrderNo(inputData.orderNo);
                            if (!TextUtils.isEmpty(inputData.openApiAppVersion)) {
                                NfcParams.setVersion(inputData.openApiAppVersion);
                                if (!TextUtils.isEmpty(inputData.openApiNonce)) {
                                    openApiNonce = inputData.openApiNonce;
                                    if (!TextUtils.isEmpty(inputData.openApiSign)) {
                                        NfcParams.setSign(inputData.openApiSign);
                                        if (!TextUtils.isEmpty(inputData.ocrCertId)) {
                                            NfcParams.setOcrCertId(inputData.ocrCertId);
                                            // Device info is rebuilt only when every required
                                            // field is present.
                                            initDeviceInfo(context);
                                            // A missing type defaults to "1", the ID card read.
                                            nfcType = data.getString(NFC_TYPE, "1");
                                            Log.d("WbCloudNfcSDK", "checkParams nfcType=" + nfcType);
                                            hasTimeLimit = false;
                                            // A Bundle without NFC_TIME gives 0, which leaves
                                            // hasTimeLimit false and lets the type default apply.
                                            nfcTime = data.getLong(NFC_TIME, 0);
                                            if (nfcTime > 0) {
                                                hasTimeLimit = true;
                                            }
                                            // Cleared so that travel values from an earlier init
                                            // cannot carry over into a type "1" run.
                                            travelCardNo = null;
                                            travelCardBirth = null;
                                            travelCardValidate = null;
                                            // Type "3" defaults to a 60 000 ms window and requires
                                            // all three travel fields. They are checked in order,
                                            // and the first empty one fails init with its own
                                            // message.
                                            if ("3".equals(nfcType)) {
                                                if (nfcTime <= 0) {
                                                    nfcTime = 60 * 1000;
                                                }
                                                travelCardNo = data.getString("travel_card_no");
                                                if (TextUtils.isEmpty(travelCardNo)) {
                                                    errorMsg = "传入travel_card_no为空";
                                                    reportIllegalParam(context, "travel_card_no", travelCardNo);
                                                    reportInitFailure(errorMsg);
                                                    return false;
                                                }
                                                travelCardBirth = data.getString("travel_card_birth");
                                                if (TextUtils.isEmpty(travelCardBirth)) {
                                                    errorMsg = "传入travel_card_birth为空";
                                                    reportIllegalParam(context, "travel_card_birth", travelCardBirth);
                                                    reportInitFailure(errorMsg);
                                                    return false;
                                                }
                                                travelCardValidate = data.getString("travel_card_validate");
                                                if (TextUtils.isEmpty(travelCardValidate)) {
                                                    errorMsg = "传入travel_card_validate为空";
                                                    reportIllegalParam(context, "travel_card_validate", travelCardValidate);
                                                    reportInitFailure(errorMsg);
                                                    return false;
                                                }
                                                // The accepted travel values are reported masked,
                                                // never in the clear.
                                                Properties properties = KycWaReporter.newProperties();
                                                KycWaReporter.putMaskedProperty(properties, "travel_card_no", travelCardNo);
                                                KycWaReporter.putMaskedProperty(properties, "travel_card_birth", travelCardBirth);
                                                KycWaReporter.putMaskedProperty(properties, "travel_card_validate", travelCardValidate);
                                                KycWaReporter.getInstance().trackCustomKVEvent(context, "nfc_type3", null, properties);
                                            } else if (nfcTime <= 0) {
                                                nfcTime = 20 * 1000;
                                            }

                                            // A null isAbroad leaves the config's current abroad
                                            // setting unchanged.
                                            if (inputData.isAbroad != null) {
                                                WbCloudNfcConfig.getInstance().setAbroad(inputData.isAbroad);
                                            }

                                            return true;
                                        } else {
                                            errorMsg = "传入ocrCertId为空";
                                            WLogger.e("WbCloudNfcSDK", "ocrCertId is null!");
                                            reportIllegalParam(context, "ocrCertId", inputData.ocrCertId);
                                        }
                                    } else {
                                        errorMsg = "传入openApiSign为空";
                                        WLogger.e("WbCloudNfcSDK", "openApiSign is null!");
                                        reportIllegalParam(context, "openApiSign", inputData.openApiSign);
                                    }
                                } else {
                                    errorMsg = "传入openApiNonce为空";
                                    WLogger.e("WbCloudNfcSDK", "openApiNonce is null!");
                                    reportIllegalParam(context, "openApiNonce", inputData.openApiNonce);
                                }
                            } else {
                                errorMsg = "传入openApiAppVersion为空";
                                WLogger.e("WbCloudNfcSDK", "openApiAppVersion is null!");
                                reportIllegalParam(context, "openApiAppVersion", inputData.openApiAppVersion);
                            }
                        } else {
                            errorMsg = "传入orderNo为空";
                            WLogger.e("WbCloudNfcSDK", "orderNo is null!");
                            reportIllegalParam(context, "orderNo", inputData.orderNo);
                        }
                    } else {
                        errorMsg = "传入openApiUserId为空";
                        WLogger.e("WbCloudNfcSDK", "openApiUserId is null!");
                        reportIllegalParam(context, "openApiUserId", inputData.openApiUserId);
                    }
                } else {
                    errorMsg = "传入openApiAppId为空";
                    WLogger.e("WbCloudNfcSDK", "openApiAppId is null!");
                    reportIllegalParam(context, "openApiAppId", inputData.openApiAppId);
                }
            } else {
                errorMsg = "传入InputData对象为空";
                WLogger.e("WbCloudNfcSDK", "InputData is null!");
                reportIllegalParam(context, "inputData",
                        inputDataSerializable == null ? null : inputDataSerializable.getClass().getName());
            }
        } else {
            errorMsg = "传入Bundle对象为空";
            WLogger.e("WbCloudNfcSDK", "data is null!");
            reportIllegalParam(context, "bundle", null);
        }
        // Common failure tail for every else branch above. It reports the message that branch
        // chose and releases the gate.
        reportInitFailure(errorMsg);
        return false;
    }

    /**
     * Builds a semicolon-separated string with an empty di, the OS name, the SDK level, the model,
     * the network status and a fixed 1.0. For example, SDK 33 on model M gives
     * "di=;dt=Android;dv=33;dm=M;st=<status>;wv=1.0".
     */
    private void initDeviceInfo(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        String sdkLevel = String.valueOf(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String networkStatus = DisplayUtils.getStatus(context);

        stringBuilder.append("di=").append(";").append("dt=Android")
                .append(";").append("dv=").append(sdkLevel)
                .append(";").append("dm=").append(model)
                .append(";").append("st=").append(networkStatus)
                .append(";").append("wv=").append("1.0");
        NfcParams.setDeviceInfo(stringBuilder.toString());
    }

    /**
     * Init failures all use 600102. The finally block frees the init gate even if the notify path
     * throws something other than a RuntimeException.
     */
    private void reportInitFailure(String msg) {
        try {
            finishLoginFailure(loginListener, "600102", msg, null);
        } finally {
            resetInitReady();
        }
    }

    /**
     * A null listener is skipped. A RuntimeException from the caller's callback is reported with
     * its source tag instead of being thrown on.
     */
    public void notifyResultListener(NfcResultListener listener, WBNfcResult result, String source) {
        if (listener == null) {
            return;
        }
        try {
            listener.onFinish(result);
        } catch (RuntimeException e) {
            WLogger.e("WbCloudNfcSDK", "NfcResultListener exception=" + e);
            Properties properties = KycWaReporter.newProperties();
            KycWaReporter.putProperty(properties, "source", source);
            KycWaReporter.putProperty(properties, "result", result);
            KycWaReporter.putException(properties, e);
            KycWaReporter.getInstance().trackWarnEvent(context, "NfcExternalFinishCallbackException", properties);
        }
    }

    /**
     * Without an order number a unique placeholder is built from milliseconds and nanoseconds. The
     * trace id is appId followed by orderNo, or orderNo alone when there is no appId.
     */
    private boolean reportInitStart(Context context, InputData data) {
        WLogger.i("WbCloudNfcSDK", "initReport");
        String appId = data == null ? null : data.openApiAppId;
        String userId = data == null ? null : data.openApiUserId;
        String orderNo = data == null ? null : data.orderNo;
        // The placeholder is also kept in initOrderNo, so later domain events fall back to it.
        if (TextUtils.isEmpty(orderNo)) {
            orderNo = "nfc-invalid-init-" + System.currentTimeMillis() + "-" + System.nanoTime();
        }
        initOrderNo = orderNo;
        SessionTracker.getInstance().setTraceId(TextUtils.isEmpty(appId) ? orderNo : appId + orderNo);
        return ReportHelper.initWaService(context, WbCloudNfcConfig.getInstance().isSitEnv(),
                WbCloudNfcConfig.getInstance().isEnableLog(),
                orderNo, appId, userId);
    }

    private void reportInitBundle(Context context, Bundle data, String callStatus) {
        KycWaReporter.getInstance().trackCustomKVEvent(context, "NfcSdkInitInput", null,
                buildInputProperties(context, data, callStatus));
    }

    /**
     * Duplicates from an older init are dropped. While the reporter is not ready they are queued.
     * Once it is ready they are sent at once with the active order number, read under the lock.
     */
    private void reportDuplicateInit(Context context, Bundle data, long initSession) {
        Properties properties = buildInputProperties(context, data, "duplicate");
        Context activeContext;
        String activeOrderNo;
        synchronized (initLock) {
            if (initSession != initSessionId) {
                WLogger.w("WbCloudNfcSDK", "ignore stale duplicate init report");
                return;
            }
            if (!initSucceeded) {
                // The queue holds at most 32 entries, so the 33rd and later duplicates during one
                // init are dropped with a warning.
                if (pendingInitReports.size() >= 32) {
                    WLogger.w("WbCloudNfcSDK", "duplicate init report queue is full");
                    return;
                }
                pendingInitReports.add(properties);
                return;
            }
            activeContext = WbCloudNfcSDK.this.context;
            activeOrderNo = initOrderNo;
        }
        reportInitInput(activeContext, activeOrderNo, properties);
    }

    /**
     * Sends two events: the full duplicate input tagged with the active order, and a short record
     * pairing the active and the rejected order numbers.
     */
    private void reportInitInput(Context context, String activeOrderNo, Properties properties) {
        KycWaReporter.putProperty(properties, "activeOrderNo", activeOrderNo);
        KycWaReporter.getInstance().trackCustomKVEvent(context, "NfcSdkInitInput", null, properties);
        Properties rejectedProperties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(rejectedProperties, "activeOrderNo", activeOrderNo);
        KycWaReporter.putProperty(rejectedProperties, "rejectedOrderNo", properties.getProperty("orderNo"));
        KycWaReporter.putProperty(rejectedProperties, "contextClass", properties.getProperty("contextClass"));
        KycWaReporter.getInstance().trackCustomKVEvent(context, "NfcSdkInitRejectedDuplicate", null, rejectedProperties);
    }

    /**
     * All Bundle reads sit in one try, so an exception part-way leaves the later fields empty and
     * is attached to the event. Travel fields are masked.
     */
    private Properties buildInputProperties(Context context, Bundle data, String callStatus) {
        Serializable inputDataSerializable = null;
        InputData inputDataFromBundle = null;
        String nfcTypeFromBundle = null;
        long nfcTimeFromBundle = 0;
        String travelCardNoFromBundle = null;
        String travelCardBirthFromBundle = null;
        String travelCardValidateFromBundle = null;
        RuntimeException bundleReadException = null;
        if (data != null) {
            try {
                inputDataSerializable = data.getSerializable(INPUT_DATA);
                inputDataFromBundle = inputDataSerializable instanceof InputData ?
                        (InputData) inputDataSerializable : null;
                nfcTypeFromBundle = data.getString(NFC_TYPE);
                nfcTimeFromBundle = data.getLong(NFC_TIME, 0);
                travelCardNoFromBundle = data.getString("travel_card_no");
                travelCardBirthFromBundle = data.getString("travel_card_birth");
                travelCardValidateFromBundle = data.getString("travel_card_validate");
            } catch (RuntimeException e) {
                bundleReadException = e;
            }
        }

        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "callStatus", callStatus);
        KycWaReporter.putProperty(properties, "contextClass",
                context == null ? null : context.getClass().getName());
        KycWaReporter.putProperty(properties, "inputDataType",
                inputDataSerializable == null ? null : inputDataSerializable.getClass().getName());
        KycWaReporter.putProperty(properties, "orderNo",
                inputDataFromBundle == null ? null : inputDataFromBundle.orderNo);
        KycWaReporter.putProperty(properties, "openApiAppId",
                inputDataFromBundle == null ? null : inputDataFromBundle.openApiAppId);
        KycWaReporter.putProperty(properties, "openApiAppVersion",
                inputDataFromBundle == null ? null : inputDataFromBundle.openApiAppVersion);
        KycWaReporter.putProperty(properties, "openApiNonce",
                inputDataFromBundle == null ? null : inputDataFromBundle.openApiNonce);
        KycWaReporter.putProperty(properties, "openApiUserId",
                inputDataFromBundle == null ? null : inputDataFromBundle.openApiUserId);
        KycWaReporter.putProperty(properties, "openApiSign",
                inputDataFromBundle == null ? null : inputDataFromBundle.openApiSign);
        KycWaReporter.putProperty(properties, "ocrCertId",
                inputDataFromBundle == null ? null : inputDataFromBundle.ocrCertId);
        KycWaReporter.putProperty(properties, "isAbroad",
                inputDataFromBundle == null ? null : inputDataFromBundle.isAbroad);
        KycWaReporter.putProperty(properties, "nfcType", nfcTypeFromBundle);
        KycWaReporter.putProperty(properties, "nfcTimeInput", nfcTimeFromBundle);
        KycWaReporter.putMaskedProperty(properties, "travel_card_no", travelCardNoFromBundle);
        KycWaReporter.putMaskedProperty(properties, "travel_card_birth", travelCardBirthFromBundle);
        KycWaReporter.putMaskedProperty(properties, "travel_card_validate",
                travelCardValidateFromBundle);
        KycWaReporter.putException(properties, bundleReadException);
        return properties;
    }

    /**
     * Snapshot of the current type, window, consent flag and order for a public API call, taken
     * before the call changes any state.
     */
    private void reportEvent(
            Context context, String event, boolean listenerPresent, long sessionId) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "contextClass",
                context == null ? null : context.getClass().getName());
        KycWaReporter.putProperty(properties, "listenerPresent", listenerPresent);
        KycWaReporter.putProperty(properties, "sessionId", sessionId);
        KycWaReporter.putProperty(properties, "nfcType", nfcType);
        KycWaReporter.putProperty(properties, "nfcTime", nfcTime);
        KycWaReporter.putProperty(properties, "needAuth", needAuth);
        KycWaReporter.putProperty(properties, "orderNo", NfcParams.getOrderNo());
        KycWaReporter.putProperty(properties, "ocrCertId", NfcParams.getOcrCertId());
        KycWaReporter.getInstance().trackCustomKVEvent(context, event, null, properties);
    }

    /**
     * Prefers the order number of the current InputData. Before or after a failed parse it falls
     * back to initOrderNo, which may be the generated placeholder.
     */
    Properties buildDomainProperties(String domain) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "domain", domain);
        final InputData currentInputData = inputData;
        final String activeOrderNo = currentInputData == null ? null : currentInputData.orderNo;
        KycWaReporter.putProperty(properties, "orderNo",
                TextUtils.isEmpty(activeOrderNo) ? initOrderNo : activeOrderNo);
        return properties;
    }

    /**
     * Tagged "no_ui" because these events come from the reader-mode flow.
     */
    private Properties buildSessionProperties(long sessionId) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "uiMode", "no_ui");
        KycWaReporter.putProperty(properties, "sessionId", sessionId);
        KycWaReporter.putProperty(properties, "nfcType", nfcType);
        KycWaReporter.putProperty(properties, "orderNo", NfcParams.getOrderNo());
        KycWaReporter.putProperty(properties, "ocrCertId", NfcParams.getOcrCertId());
        return properties;
    }

    /**
     * Base properties for upload events. The server's outer fields are added only when a response
     * exists.
     */
    private Properties buildUploadProperties(String code, String msg, String reqId,
                                             GetNfcResultEn.GetNfcResultEnResponse response) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "uiMode", "no_ui");
        KycWaReporter.putProperty(properties, "nfcType", nfcType);
        KycWaReporter.putProperty(properties, "orderNo", NfcParams.getOrderNo());
        KycWaReporter.putProperty(properties, "nfcCode", code);
        KycWaReporter.putProperty(properties, "nfcMsg", msg);
        KycWaReporter.putProperty(properties, "requestId", reqId);
        if (response != null) {
            KycWaReporter.putProperty(properties, "outerCode", response.code);
            KycWaReporter.putProperty(properties, "outerMsg", response.msg);
            KycWaReporter.putProperty(properties, "outerBizSeqNo", response.bizSeqNo);
            KycWaReporter.putProperty(properties, "enMsg", response.enMsg);
        }
        return properties;
    }

    /**
     * The caller passes a non-null decrypted result. Its fields are added to the upload
     * properties.
     */
    private void reportUploadResult(String code, String msg, String reqId,
                                    GetNfcResultEn.GetNfcResultEnResponse response, NfcResult result) {
        Properties properties = buildUploadProperties(code, msg, reqId, response);
        KycWaReporter.putProperty(properties, "code", result.code);
        KycWaReporter.putProperty(properties, "msg", result.msg);
        KycWaReporter.putProperty(properties, "bizSeqNo", result.bizSeqNo);
        KycWaReporter.putProperty(properties, "resultOrderNo", result.orderNo);
        KycWaReporter.putProperty(properties, "resultCode", result.resultCode);
        KycWaReporter.putProperty(properties, "resultMsg", result.resultMsg);
        KycWaReporter.getInstance().trackCustomKVEvent(context, "NfcResultUploadDecryptedResponse", null,
                properties);
    }

    private void reportUploadDecryptFailed(String code, String msg, String reqId,
                                           GetNfcResultEn.GetNfcResultEnResponse response,
                                           String stage, Throwable error) {
        Properties properties = buildUploadProperties(code, msg, reqId, response);
        KycWaReporter.putProperty(properties, "stage", stage);
        KycWaReporter.putException(properties, error);
        KycWaReporter.getInstance().trackWarnEvent(context, "NfcResultUploadDecryptFailed", properties);
    }

    /**
     * Sends the local code, message and reqId encrypted with a new key. The final code is chosen
     * this way: no response or empty enMsg gives 600104, an empty or "400"-prefixed outer code is
     * passed through, a decrypted code "0" yields the result code, another decrypted code yields
     * itself, and a failed decrypt keeps 600105. A local 600103 overrides all of these.
     */
    private void uploadNfcResult(final String code, final String msg, final String reqId, final long thisSession) {
        String aesKey0 = AesCipher.generateKey();
        // An empty key is regenerated once.
        final String aesKey = TextUtils.isEmpty(aesKey0) ? AesCipher.generateKey() : aesKey0;
        String enAESKey = null;
        try {
            enAESKey = DisplayUtils.encryptAesKey(aesKey.getBytes("utf8"));
            WLogger.d("WbCloudNfcSDK", "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            WLogger.e("WbCloudNfcSDK", "enAESKey failed:" + e.getLocalizedMessage());
            // A failed key encryption is reported, and the upload is still sent with a null
            // encrypted key.
            reportUploadDecryptFailed(code, msg, reqId, null, "encrypt_key_failed", e);
        }
        GetNfcResultEn.requestExec(getInstance().getWeOkHttp(), "/api/server/nfcresultupload", code, msg, reqId,
                aesKey, enAESKey, new WeReq.Callback<GetNfcResultEn.GetNfcResultEnResponse>() {
                    @Override
                    public void onStart(WeReq weReq) {

                    }

                    @Override
                    public void onSuccess(WeReq weReq, GetNfcResultEn.GetNfcResultEnResponse response) {
                        String resultMsg = "解码异常";
                        String resultCode = "600105";
                        // Stale replies are dropped before any reporting, so a newer session never
                        // sees this session's outcome.
                        if (!isCurrentSession(thisSession)) {
                            return;
                        }
                        WLogger.d("WbCloudNfcSDK", "onSuccess 网络返回数据时刻耗时：");
                        if (response != null) {
                            String outerCode = response.code;
                            // For example an outer code "400123" skips decryption and its code and
                            // message become the result.
                            if (!TextUtils.isEmpty(outerCode) && !outerCode.startsWith("400")) {
                                if (TextUtils.isEmpty(response.enMsg)) {
                                    WLogger.e("WbCloudNfcSDK", "GetNfcResultEnResult enMsg null");
                                    reportUploadDecryptFailed(code, msg, reqId, response,
                                            "encrypted_message_empty", null);
                                    resultMsg = "网络不给力";
                                    resultCode = "600104";
                                } else {
                                    String enMsg = response.enMsg;
                                    try {
                                        NfcResult result = EncryptionUtils.getInstance()
                                                .decryptJson(enMsg, NfcResult.class, aesKey);
                                        if (result != null) {
                                            WLogger.d("WbCloudNfcSDK", "GetNfcCardResultEn result =" + result.toString());
                                            reportUploadResult(code, msg, reqId, response, result);
                                            // "0" means the service call itself worked, so the
                                            // business resultCode and resultMsg are passed on. Any
                                            // other code is passed on with its own message.
                                            if ("0".equals(result.code)) {
                                                resultCode = result.resultCode;
                                                resultMsg = result.resultMsg;
                                            } else {
                                                resultCode = result.code;
                                                resultMsg = result.msg;
                                            }
                                        } else {
                                            WLogger.e("WbCloudNfcSDK", "GetNfcResultEn result is null");
                                            reportUploadDecryptFailed(code, msg, reqId, response,
                                                    "decrypted_result_null", null);
                                        }
                                    } catch (Exception e) {
                                        WLogger.d("WbCloudNfcSDK", "GetNfcResultEn decode exception=" + e.toString());
                                        reportUploadDecryptFailed(code, msg, reqId, response, "decrypt_exception", e);
                                    }
                                }
                            } else {
                                resultCode = response.code;
                                resultMsg = response.msg;
                            }
                        } else {
                            WLogger.e("WbCloudNfcSDK", "GetNfcResultEnResult response null");
                            reportUploadDecryptFailed(code, msg, reqId, null, "response_null", null);
                            resultMsg = "网络不给力";
                            resultCode = "600104";
                        }
                        // The timeout keeps its own code and message even when the server
                        // answered.
                        if ("600103".equals(code)) {
                            finishNoUi(thisSession, code, msg, reqId);
                        } else {
                            finishNoUi(thisSession, resultCode, resultMsg, reqId);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String errMsg, IOException e) {
                        if (!isCurrentSession(thisSession)) {
                            return;
                        }
                        WLogger.e("WbCloudNfcSDK", "onFailed msg=" + errMsg + " code=" + errCode + " errType=" + errType);
                        // With no local code the failure becomes 600104. Otherwise the local code
                        // and message are reported unchanged, including "0" from a successful
                        // read.
                        if (TextUtils.isEmpty(code)) {
                            finishNoUi(thisSession, "600104", "网络不给力", reqId);
                            return;
                        }
                        finishNoUi(thisSession, code, msg, reqId);
                    }
                });
    }

    /**
     * Logs which reader method was called and the port, with the travel fields masked.
     */
    private void reportReadRequest(final long thisSession, String methodName) {
        Properties properties = buildSessionProperties(thisSession);
        KycWaReporter.putProperty(properties, "method", methodName);
        KycWaReporter.putProperty(properties, "nfcServicePort", EidLinkManager.port);
        KycWaReporter.putMaskedProperty(properties, "travelCardNo", travelCardNo);
        KycWaReporter.putMaskedProperty(properties, "travelCardBirth", travelCardBirth);
        KycWaReporter.putMaskedProperty(properties, "travelCardValidate", travelCardValidate);
        KycWaReporter.getInstance().trackCustomKVEvent(context, "JLSdkReadRequest", null, properties);
    }

    /**
     * The error may be null when there is no exception, only a state to report.
     */
    void reportExceptionEvent(String name, long sessionId, Throwable error) {
        Properties properties = buildSessionProperties(sessionId);
        KycWaReporter.putException(properties, error);
        KycWaReporter.getInstance().trackWarnEvent(context, name, properties);
    }

    private void reportIllegalParam(Context context, String parameterName, Object parameterValue) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "parameterName", parameterName);
        KycWaReporter.putProperty(properties, "parameterValue", parameterValue);
        KycWaReporter.getInstance().trackCustomKVEvent(context, "ExternalParamIllegal", null, properties);
    }

    /**
     * The success event is tracked even without a listener. A throwing listener is reported, not
     * thrown on.
     */
    void notifyLoginSuccess(NfcLoginListener listener, String resultDomain) {
        KycWaReporter.getInstance().trackCustomKVEvent(context, "NfcLoginFinalSuccess", null,
                buildDomainProperties(resultDomain));
        if (listener == null) {
            return;
        }
        try {
            listener.onLoginSuccess();
        } catch (RuntimeException e) {
            reportLoginCallbackException("onLoginSuccess", null, null, resultDomain, e);
        }
    }

    /**
     * Sends no event of its own. A throwing listener is reported only when its session is the
     * current one and the reporter started; otherwise it is just logged.
     */
    private void notifyLoginFailed(NfcLoginListener listener, String code, String msg, long sessionId) {
        if (listener == null) {
            return;
        }
        try {
            listener.onLoginFailed(code, msg);
        } catch (RuntimeException e) {
            final boolean initCallback;
            synchronized (initLock) {
                initCallback = (sessionId == initSessionId && initSucceeded);
            }
            if (initCallback) {
                reportLoginCallbackException("onLoginFailed", code, msg, null, e);
            } else {
                WLogger.e("WbCloudNfcSDK", "onLoginFailed callback exception=" + e);
            }
        }
    }

    /**
     * Always tracks the final-failure event before calling the listener, so failures are recorded
     * even with no listener.
     */
    void finishLoginFailure(
            NfcLoginListener listener, String code, String msg, String resultDomain) {
        Properties properties = buildDomainProperties(resultDomain);
        KycWaReporter.putProperty(properties, "code", code);
        KycWaReporter.putProperty(properties, "msg", msg);
        KycWaReporter.getInstance().trackWarnEvent(context, "NfcLoginFinalFailure", properties);
        if (listener == null) {
            return;
        }
        try {
            listener.onLoginFailed(code, msg);
        } catch (RuntimeException e) {
            reportLoginCallbackException("onLoginFailed", code, msg, resultDomain, e);
        }
    }

    private void reportLoginCallbackException(String callback, String code, String msg,
                                              String resultDomain, Throwable error) {
        Properties properties = buildDomainProperties(resultDomain);
        KycWaReporter.putProperty(properties, "callback", callback);
        KycWaReporter.putProperty(properties, "code", code);
        KycWaReporter.putProperty(properties, "msg", msg);
        KycWaReporter.putException(properties, error);
        KycWaReporter.getInstance().trackWarnEvent(context, "NfcExternalLoginCallbackException", properties);
    }

    /**
     * True only for the current session while a read is active and not yet finished. The progress
     * callbacks use it to tell live reports from ignored ones.
     */
    private boolean canReadCard(long thisSession) {
        return isCurrentSession(thisSession)
                && readingActive.get() && !finished.get();
    }

    /**
     * The warning flag picks a warn event over a custom event. reqId is added only when a reader
     * result is given.
     */
    private void reportNfcCallback(String event, boolean warning, long sessionId,
                                   String callback, EidlinkResult result, Integer code,
                                   String msg, String bizId, Throwable error) {
        Properties properties = buildSessionProperties(sessionId);
        KycWaReporter.putProperty(properties, "callback", callback);
        KycWaReporter.putProperty(properties, "code", code);
        KycWaReporter.putProperty(properties, "msg", msg);
        KycWaReporter.putProperty(properties, "bizId", bizId);
        if (result != null) {
            KycWaReporter.putProperty(properties, "reqId", result.reqId);
        }
        KycWaReporter.putException(properties, error);
        if (warning) {
            KycWaReporter.getInstance().trackWarnEvent(context, event, properties);
        } else {
            KycWaReporter.getInstance().trackCustomKVEvent(context, event, null, properties);
        }
    }

    void reportLoginDecryptFailed(String resultDomain,
                                          LoginRequestEn.LoginRequestEnResponse response,
                                          String stage, Throwable error) {
        Properties properties = buildDomainProperties(resultDomain);
        KycWaReporter.putProperty(properties, "stage", stage);
        if (response != null) {
            KycWaReporter.putProperty(properties, "outerCode", response.code);
            KycWaReporter.putProperty(properties, "outerMsg", response.msg);
            KycWaReporter.putProperty(properties, "outerBizSeqNo", response.bizSeqNo);
            KycWaReporter.putProperty(properties, "enMsg", response.enMsg);
        }
        KycWaReporter.putException(properties, error);
        KycWaReporter.getInstance().trackWarnEvent(context, "NfcLoginDecryptFailed", properties);
    }

    /**
     * The reader parameters are added only when the reply carries jlParam.
     */
    void reportLoginResponse(String resultDomain, LoginRequestEn.Result result) {
        Properties properties = buildDomainProperties(resultDomain);
        KycWaReporter.putProperty(properties, "code", result.code);
        KycWaReporter.putProperty(properties, "msg", result.msg);
        KycWaReporter.putProperty(properties, "needAuth", result.needAuth);
        KycWaReporter.putProperty(properties, "authProtocolVersion", result.authProtocolVersion);
        KycWaReporter.putProperty(properties, "protocolCorpName", result.protocolCorpName);
        KycWaReporter.putProperty(properties, "protocolName", result.protocolName);
        KycWaReporter.putProperty(properties, "csrfToken", result.csrfToken);
        KycWaReporter.putProperty(properties, "bizSeqNo", result.bizSeqNo);
        JLParam jlParam = result.jlParam;
        if (jlParam != null) {
            KycWaReporter.putProperty(properties, "nfcAppId", jlParam.nfcAppId);
            KycWaReporter.putProperty(properties, "nfcServiceIp", result.jlParam.nfcServiceIp);
            KycWaReporter.putProperty(properties, "nfcServicePort", result.jlParam.nfcServicePort);
            KycWaReporter.putProperty(properties, "envCode", result.jlParam.envCode);
            KycWaReporter.putProperty(properties, "mode", result.jlParam.mode);
            KycWaReporter.putProperty(properties, "cardType", result.jlParam.cardType);
        }
        KycWaReporter.getInstance().trackCustomKVEvent(context, "NfcLoginDecryptedResponse", null,
                properties);
    }

    /**
     * Local copy of the static reader. Exceptions are reported against the session current at that
     * moment.
     */
    private void stopEidReader() {
        EidLinkSE se = EidLinkManager.eidLinkSE;
        if (se == null) {
            return;
        }
        try {
            se.stopReadingCard();
        } catch (RuntimeException | LinkageError e) {
            WLogger.e("WbCloudNfcSDK", "stopReadingCard exception=" + e);
            reportExceptionEvent("JLSdkStopReadException", currentSessionId, e);
        }
    }

    /**
     * The listener is bound to one session. onSuccess and onFailed each go through the same
     * readingActive compareAndSet and markFinished as abortReading and the timer, so only one of
     * them can proceed.
     */
    private OnGetResultListener createResultListener(final long thisSession) {
        return new OnGetResultListener() {
            // The four guards make onApdu and onCardState report at most once per listener,
            // separately for the active and ignored cases.
            private final AtomicBoolean apduFlag = new AtomicBoolean(false);
            // The live and ignored flags are separate, so an ignored apdu or card state after a
            // live one is still reported once.
            private final AtomicBoolean ignoredApduFlag = new AtomicBoolean(false);
            private final AtomicBoolean cardStateFlag = new AtomicBoolean(false);
            private final AtomicBoolean ignoredCardStateFlag = new AtomicBoolean(false);

            // The start is reported as live or ignored. The state listener's onStart is called
            // only if the session is still readable at that second check.
            @Override
            public void onStart() {
                super.onStart();
                if (canReadCard(thisSession)) {
                    reportNfcCallback("JLSdkReadStarted", false, thisSession,
                            "onStart", null, null, null, null, null);
                } else {
                    reportNfcCallback("JLSdkReadIgnoredCallback", false, thisSession,
                            "onStart", null, null, null, null, null);
                }
                if (canReadCard(thisSession) && nfcStateListener != null) {
                    try {
                        nfcStateListener.onStart();
                    } catch (RuntimeException e) {
                        WLogger.e("WbCloudNfcSDK", "onStart callback exception=" + e);
                        reportExceptionEvent("NfcExternalStartCallbackException",
                                thisSession, e);
                    }
                }
            }

            // Losing any of the three checks means another path already ended the session, so the
            // result is only logged as ignored.
            @Override
            public void onSuccess(EidlinkResult result) {
                if (!isCurrentSession(thisSession) || !readingActive.compareAndSet(true, false)
                        || !markFinished(thisSession)) {
                    WLogger.w("WbCloudNfcSDK", "ignore stale nfc success callback");
                    reportNfcCallback("JLSdkReadIgnoredCallback", false, thisSession,
                            "onSuccess", result, null, null, null, null);
                    return;
                }
                // The timer and reader mode are stopped before the upload so a timeout cannot fire
                // while the result is in flight.
                cancelTimeout();
                disableNfcReaderMode();
                if (result != null) {
                    reportNfcCallback("JLSdkReadSuccess", false, thisSession,
                            "onSuccess", result, null, null, null, null);
                    String reqId = result.reqId;
                    // reqId is kept in NfcParams for later use. checkParams clears it at the next
                    // init.
                    NfcParams.setReqId(reqId);
                    // "0" is the local success code that uploadNfcResult sends to the server.
                    uploadNfcResult("0", "识别成功", reqId, thisSession);
                } else {
                    reportNfcCallback("JLSdkReadFailed", true, thisSession,
                            "onSuccess", null, null, "result_null", null, null);
                    // A success callback with a null result ends as 600106 without any upload.
                    finishNoUi(thisSession, "600106", "NFC SDK出错", null);
                }
            }

            // Same claim as onSuccess. The state listener's onRetry runs before the upload, and
            // the reader's int code is sent as its decimal string, so -1 is sent as "-1".
            @Override
            public void onFailed(int code, String msg, String biz_id) {
                WLogger.e("WbCloudNfcSDK", "onFailed RESULT+" + code + " msg=" + msg + " biz_id=" + biz_id);
                if (!isCurrentSession(thisSession) || !readingActive.compareAndSet(true, false)
                        || !markFinished(thisSession)) {
                    WLogger.w("WbCloudNfcSDK", "ignore stale nfc failed callback");
                    reportNfcCallback("JLSdkReadIgnoredCallback", false, thisSession,
                            "onFailed", null, code, msg, biz_id, null);
                    return;
                }
                cancelTimeout();
                disableNfcReaderMode();
                reportNfcCallback("JLSdkReadFailed", true, thisSession,
                        "onFailed", null, code, msg, biz_id, null);
                // onRetry is called only when the state listener also implements the retry
                // sub-interface.
                if (nfcStateListener instanceof NfcResultWithRetryStateListener) {
                    try {
                        ((NfcResultWithRetryStateListener) nfcStateListener).onRetry(code, msg);
                    } catch (RuntimeException e) {
                        WLogger.e("WbCloudNfcSDK", "onRetry callback exception=" + e);
                        reportExceptionEvent("NfcExternalRetryCallbackException", thisSession, e);
                    }
                }
                uploadNfcResult(String.valueOf(code), msg, null, thisSession);
            }

            // Reports at most one apdu event per listener for live reads and one for ignored ones,
            // whatever the number of callbacks.
            @Override
            public void onApdu() {
                final AtomicBoolean marker;
                final String callback;
                if (canReadCard(thisSession)) {
                    marker = apduFlag;
                    callback = "JLSdkReadApdu";
                } else {
                    marker = ignoredApduFlag;
                    callback = "JLSdkReadIgnoredCallback";
                }
                if (!marker.compareAndSet(false, true)) {
                    return;
                }
                reportNfcCallback(callback, false, thisSession,
                        "onApdu", null, null, null, null, null);
            }

            // Only the first state is reported per live or ignored case. If the states go 1 then
            // 2, only 1 is sent.
            @Override
            public void onCardState(int state) {
                final boolean active = canReadCard(thisSession);
                final AtomicBoolean marker = active ? cardStateFlag : ignoredCardStateFlag;
                if (!marker.compareAndSet(false, true)) {
                    return;
                }
                Properties properties = buildSessionProperties(thisSession);
                KycWaReporter.putProperty(properties, "callback", "onCardState");
                KycWaReporter.putProperty(properties, "state", state);
                KycWaReporter.getInstance().trackCustomKVEvent(context,
                        active ? "JLSdkReadCardState" : "JLSdkReadIgnoredCallback", null, properties);
            }
        };
    }

    /**
     * Reads the field once, so the null check and the cancel use the same timer.
     */
    private void cancelTimeout() {
        CountDownTimer timer = timeoutTimer;
        if (timer != null) {
            timer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * The adapter reference is dropped even when there is no activity or the call throws. A
     * failure is reported and not rethrown.
     */
    private void disableNfcReaderMode() {
        NfcAdapter adapter = nfcAdapter;
        if (adapter == null) {
            return;
        }
        try {
            Activity currentActivity = activity;
            if (currentActivity != null) {
                adapter.disableReaderMode(currentActivity);
            }
            WLogger.d("WbCloudNfcSDK", "disableReaderMode success");
        } catch (Exception e) {
            WLogger.d("WbCloudNfcSDK", "disableReaderMode exception=" + e.toString());
            reportExceptionEvent("NfcReaderModeDisableException", currentSessionId, e);
        }
        nfcAdapter = null;
    }

    /**
     * Runs once per session because of resultReported. Code "0" is tracked as a normal event and
     * any other code as a warning. A throwing state listener is reported.
     */
    private void finishNoUi(long sessionId, String code, String msg, String reqId) {
        if (!isCurrentSession(sessionId) || !resultReported.compareAndSet(false, true)) {
            return;
        }
        Properties properties = buildSessionProperties(sessionId);
        KycWaReporter.putProperty(properties, "sdkCode", code);
        KycWaReporter.putProperty(properties, "sdkMsg", msg);
        KycWaReporter.putProperty(properties, "reqId", reqId);
        if ("0".equals(code)) {
            KycWaReporter.getInstance().trackCustomKVEvent(context, "NfcNoUiFinish", null, properties);
        } else {
            KycWaReporter.getInstance().trackWarnEvent(context, "NfcNoUiFinish", properties);
        }
        // NFC 状态监听器回调
        if (nfcStateListener != null) {
            // The type comes from the singleton's current field, so it reflects the latest init.
            WBNfcResult wbNfcResult = new WBNfcResult(getInstance().getNfcType(),
                    code, msg, NfcParams.getOrderNo(), NfcParams.getOcrCertId(), reqId);
            try {
                nfcStateListener.onFinish(wbNfcResult);
            } catch (RuntimeException e) {
                WLogger.e("WbCloudNfcSDK", "onFinish callback exception=" + e);
                reportExceptionEvent("NfcExternalFinishCallbackException", sessionId, e);
            }
        }
    }

    /**
     * Only the current session can claim the finish, and only once until enableReaderMode resets
     * the flag.
     */
    private boolean markFinished(long thisSession) {
        return isCurrentSession(thisSession) && finished.compareAndSet(false, true);
    }

    /**
     * Plain equality with the volatile counter. Any increment makes every older id stale.
     */
    boolean isCurrentSession(long sessionId) {
        return sessionId == currentSessionId;
    }

    /**
     * Immutable payload passed through the Bundle under INPUT_DATA. Every String field except
     * isAbroad must be non-empty for checkParams to pass.
     */
    public static class InputData implements Serializable {
        public final String orderNo;                 //订单号
        public final String openApiAppId;            //业务开发者应用ID
        public final String openApiAppVersion;       //业务开发者应用版本
        public final String openApiNonce;            //随机数
        public final String openApiUserId;           //用户ID
        @SuppressWarnings("unused")
        public final String openApiSign;             //参数签名
        public final String ocrCertId;               //OCR 凭证id
        /**
         * Null from the seven-argument constructor, which leaves the config's abroad setting as it
         * is.
         */
        public final Boolean isAbroad;               //是否为国际业务,true-国际业务，false/用空-国内业务，默认国内业务

        /**
         * @param orderNo            订单号（唯一）
         * @param openApiAppId       开发者申请的appid
         * @param openApiAppVersion  应用版本
         * @param openApiNonce       随机数、请保证每次初始化前是唯一的。
         * @param openApiUserId      用户 ID
         * @param openApiSign        签名值（注意签名值过期时间!）
         * @param ocrCertId               前后面身份证模式下的对比安全Ticket
         */
        public InputData(final String orderNo,
                         final String openApiAppId,
                         final String openApiAppVersion,
                         final String openApiNonce,
                         final String openApiUserId,
                         final String openApiSign,
                         final String ocrCertId) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.ocrCertId = ocrCertId;
            this.isAbroad = null;
        }

        /**
         * @param orderNo            订单号（唯一）
         * @param openApiAppId       开发者申请的appid
         * @param openApiAppVersion  应用版本
         * @param openApiNonce       随机数、请保证每次初始化前是唯一的。
         * @param openApiUserId      用户 ID
         * @param openApiSign        签名值（注意签名值过期时间!）
         * @param ocrCertId               前后面身份证模式下的对比安全Ticket
         * @param isAbroad           是否为国际业务,true-国际业务，false/用空-国内业务，默认国内业务
         */
        public InputData(final String orderNo,
                         final String openApiAppId,
                         final String openApiAppVersion,
                         final String openApiNonce,
                         final String openApiUserId,
                         final String openApiSign,
                         final String ocrCertId,
                         final boolean isAbroad) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.ocrCertId = ocrCertId;
            this.isAbroad = isAbroad;
        }

        /**
         * Lists only the first six fields; ocrCertId and isAbroad are not included.
         */
        @Override
        public String toString() {
            return "InputData{" +
                    "orderNo='" + orderNo + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    '}';
        }
    }

    /**
     * NFC识别结果回调监听器
     */
    public interface NfcResultListener {
        /**
         * NFC 整个识别流程结束, 并返回 NFC识别结果。
         */
        void onFinish(WBNfcResult result);
    }

    /**
     * 状态监听器
     * 相对于普通回调, 每次识别流程会多一个回调状态信息。 比如开始识别，未发现nfc标签
     */
    public interface NfcResultWithStateListener {
        /**
         * 当开启NFC识别功能时调用。
         */
        void onStart();

        /**
         *  NFC 整个识别流程结束, 并返回 NFC识别结果。
         */
        void onFinish(WBNfcResult result);

        void onTagDiscovered(Tag tag);
    }

    /**
     * onFailed in the reader listener checks for this sub-interface before calling onRetry.
     */
    public interface  NfcResultWithRetryStateListener extends NfcResultWithStateListener {
        /**
         * nfc读卡失败时触发
         */
        void onRetry(int errorCode, String errorMessage);
    }

    /**
     * NFC初始化结果监听
     */
    public interface NfcLoginListener {
        /**
         * NFC初始化成功
         */
        void onLoginSuccess();
        /**
         * NFC初始化失败
         * @param code 错误码
         * @param msg 错误信息
         */
        void onLoginFailed(String code, String msg);
    }

}
