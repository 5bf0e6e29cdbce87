/*
 * Reports the progress and outcome of ID-card reads and of SDK initialization to the registered
 * listeners. Reader code calls startRead, executeApdu, setCardState and the notify methods from
 * any thread. Each call posts a coded message to a main-looper handler, which calls the result or
 * init listener, and after a terminal card message it also calls release(). initEid checks its
 * arguments, runs the native init and callback registrations, and stores the settings in
 * SdkConfig. readCardWithIntent refuses to read until SdkConfig.isInitOk() holds, then chooses a
 * card reader from the requested type and the tag's technologies. State is shared through static
 * SdkConfig fields: readingStopped silences card callbacks, cardInserted lets a read start only
 * while it is false, and tagAddress and reqId shape the reqId that is returned.
 */
package com.valnoto.idocr.eid;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valnoto.idocr.sdk.EidLinkSE;
import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.idocr.sdk.listener.OnEidInitListener;
import com.valnoto.idocr.sdk.listener.OnGetResultListener;
import com.valnoto.jni.EIDReadCardJNI;
import com.tencent.cloud.huiyansdkface.facelight.config.cdn.f_2;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnoto.idocr.eid.LogHelper.LogFormatter;
import com.valnoto.idocr.eid.StringHelper.SubstringAppender;

public abstract class BaseEidReader implements EidLinkSE {

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread calls
     * the notify methods. Card messages are dropped while SdkConfig.readingStopped is true; the
     * init messages are not.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by startRead.
                case 10000001:
                    if (resultListener != null && !SdkConfig.readingStopped) {
                        AppLog.log("读卡开始", AppLog.debugLevel);
                        resultListener.onStart();
                    }
                    break;
                // Posted by executeApdu for each command step reported by the reader.
                case 10000002:
                    if (resultListener != null && !SdkConfig.readingStopped) {
                        AppLog.log("指令执行", AppLog.debugLevel);
                        resultListener.onApdu();
                    }
                    break;

                // Posted by setCardState; the listener gets SdkConfig.cardState as it is when the
                // message is handled, not as it was when posted.
                case 10000003:
                    if (resultListener != null && !SdkConfig.readingStopped) {
                        AppLog.log("read_card_status：" + msg.arg1, AppLog.debugLevel);
                        resultListener.onCardState(SdkConfig.cardState);
                    }
                    break;
                // Posted by notifyReadSuccess, whose result may already have had its marker prefix
                // decoded there.
                case 30000003:
                    if (resultListener != null && !SdkConfig.readingStopped) {
                        EidlinkResult result = (EidlinkResult) msg.obj;
                        AppLog.log(" msg.obj:" + SdkConfig.reqId , AppLog.debugLevel);
                        if(!TextUtils.isEmpty(SdkConfig.reqId)) {
                            if(SdkConfig.vibrateOnRead) {
                                // Only for a 40-character SdkConfig.reqId with vibrateOnRead and a
                                // tagAddress set: the first 18 characters are kept, tagAddress
                                // follows, and the rest comes from SubstringAppender starting at
                                // offset 20.
                                if (!TextUtils.isEmpty(SdkConfig.tagAddress) && SdkConfig.reqId.length() == 40) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(SdkConfig.reqId.substring(0, 18));
                                    sb.append(SdkConfig.tagAddress);
                                    SdkConfig.reqId = SubstringAppender.append(20, SdkConfig.reqId, sb);
                                }
                            }
                            // A non-empty SdkConfig.reqId always replaces the reqId carried by the
                            // result.
                            result.setReqId(SdkConfig.reqId);
                        }
                        AppLog.log(" msg.obj:" + SdkConfig.reqId , AppLog.debugLevel);
                        // With retryEnabled, identity is parsed only from data that starts with
                        // this prefix in upper or lower case. Every occurrence of the doubled
                        // upper-case prefix is first collapsed to a single copy, so
                        // prefix+prefix+rest is parsed as prefix+rest.
                        if(SdkConfig.retryEnabled&&!TextUtils.isEmpty(result.getData())&&(result.getData().startsWith("AAAAAA9669050800009001000400")||result.getData().startsWith("aaaaaa9669050800009001000400"))) {
                            if(result.getData().startsWith("AAAAAA9669050800009001000400AAAAAA9669050800009001000400")) {
                                result.setData(result.getData().replace("AAAAAA9669050800009001000400AAAAAA9669050800009001000400", "AAAAAA9669050800009001000400"));
                            }
                            result.setIdentity(IdentityParser.parse(result.getData()));
                        }else if((!SdkConfig.retryEnabled&&!TextUtils.isEmpty(result.getData())&&result.getData().length()==512)||(!SdkConfig.retryEnabled&&!TextUtils.isEmpty(result.getData())&&result.getData().length()==514)) {
                            result.setIdentity(IdentityParser.parse(result.getData()));
                        }
                        AppLog.log("读卡成功，reqId:" + result.getReqId(), AppLog.debugLevel);
                        // tagAddress is cleared before the callback, so a later read cannot reuse
                        // it. Each terminal message ends with release().
                        SdkConfig.tagAddress = null;
                        resultListener.onSuccess(result);
                        release();
                    }
                    break;

                // Handled like 30000003, except that reqId is not replaced by SdkConfig.reqId.
                case 30000004:
                    if (resultListener != null && !SdkConfig.readingStopped) {
                        EidlinkResult result = (EidlinkResult) msg.obj;
                        AppLog.log(" msg.obj:" + SdkConfig.reqId , AppLog.debugLevel);
                        if(SdkConfig.retryEnabled&&!TextUtils.isEmpty(result.getData())&&(result.getData().startsWith("AAAAAA9669050800009001000400")||result.getData().startsWith("aaaaaa9669050800009001000400"))) {
                            if(result.getData().startsWith("AAAAAA9669050800009001000400AAAAAA9669050800009001000400")) {
                                result.setData(result.getData().replace("AAAAAA9669050800009001000400AAAAAA9669050800009001000400", "AAAAAA9669050800009001000400"));
                            }
                            result.setIdentity(IdentityParser.parse(result.getData()));
                        }else if((!SdkConfig.retryEnabled&&!TextUtils.isEmpty(result.getData())&&result.getData().length()==512)||(!SdkConfig.retryEnabled&&!TextUtils.isEmpty(result.getData())&&result.getData().length()==514)) {
                            result.setIdentity(IdentityParser.parse(result.getData()));
                        }
                        AppLog.log("读卡成功，reqId:" + result.getReqId(), AppLog.debugLevel);
                        SdkConfig.tagAddress = null;
                        resultListener.onSuccess(result);
                        release();
                    }
                    break;
                // Posted by notifyReadFailed. The message text comes from ErrorMessages for the
                // same code, so the listener gets the code and its text together.
                case 90000009:
                    if (resultListener != null && !SdkConfig.readingStopped) {
                        int errorCode = msg.arg1;
                        AppLog.log(f_2.f(errorCode, "读卡失败，错误码:"), AppLog.debugLevel);
                        SdkConfig.tagAddress = null;
                        // The third argument is "jlbizid" plus SdkConfig.reqId, or an empty string
                        // when SdkConfig.reqId is empty.
                        String s ="";
                        if(!TextUtils.isEmpty(SdkConfig.reqId))
                            s = "jlbizid" + SdkConfig.reqId;
                        resultListener.onFailed(errorCode, ErrorMessages.getErrorMessage(errorCode), s);
                        release();
                    }
                    break;
                // Posted by notifyError. msg.obj holds the caller's own error text, which is
                // passed on unchanged in place of a looked-up message.
                case 90000010:
                    if (resultListener != null && !SdkConfig.readingStopped) {
                        String errorCode = (String) msg.obj;
                        AppLog.log(LogFormatter.format("读卡失败，错误信息:", errorCode), AppLog.debugLevel);
                        SdkConfig.tagAddress = null;
                        // notifyError carries its code in arg1.
                        resultListener.onFailed(msg.arg1, errorCode, "");
                        release();
                    }
                    break;
                // Posted by notifySignSuccess as a JSON string. A missing key makes get throw
                // JSONException, and put with a null value leaves the key out. If reqID is
                // missing, both values stay null. If only packetData is missing, reqID is kept and
                // packetData is null. onSuccess is still called in either case.
                case 50000005:
                    if (resultListener != null && !SdkConfig.readingStopped) {

                        String jsonStr = (String) msg.obj;
                        AppLog.log(LogFormatter.format("读卡成功，json:", jsonStr), AppLog.debugLevel);
                        String reqID = null;
                        String packetData = null;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            reqID = (String) jsonObject.get("reqID");
                            packetData = (String) jsonObject.get("packetData");
                        } catch (JSONException e) {
                            AppLog.logError(e);
                        }
                        SdkConfig.tagAddress = null;
                        resultListener.onSuccess(new EidlinkResult(reqID, packetData));
                        release();
                    }

                    break;
                // Init results are delivered even while readingStopped is set.
                case 20000000:
                    //初始化成功
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                    break;
                case 21111111:
                    //初始化失败
                    if (initListener != null) {
                        int errorCode = msg.arg1;
                        AppLog.log(f_2.f(errorCode, "初始化失败，错误码:"), AppLog.debugLevel);
                        initListener.onFailed(errorCode);
                    }
                    break;
            }
        }
    };

    /**
     * Set by initEid; read only by the handler, when an init message is handled.
     */
    public OnEidInitListener initListener;
    /**
     * Set through setResultListener at the start of a read. The handler reads it at delivery time,
     * so replacing it redirects messages that are already queued.
     */
    public OnGetResultListener resultListener;

    /**
     * 回调执行指令
     */
    public void executeApdu() {
        AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~指令执行~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", AppLog.debugLevel);
        // Checked here at posting time and again by the handler, so a stop that falls between
        // posting and delivery also drops the callback.
        if (SdkConfig.readingStopped)
            return;
        handler.sendEmptyMessage(10000002);
    }

    /**
     * 回调初始化成功
     */
    public void onInitSuccess() {
        // A fresh 32-character identifier with its dashes removed, generated on every successful
        // init.
        SdkConfig.deviceSerial = UUID.randomUUID().toString().replace("-", "");
        handler.sendEmptyMessage(20000000);
    }

    /**
     * 回调开始读卡
     */
    public void startRead() {
        AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~开始读卡~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", AppLog.debugLevel);
        if (SdkConfig.readingStopped)
            return;
        handler.sendEmptyMessage(10000001);
    }

    /**
     * No intent is passed, so a null tag cannot be recovered and the read fails with -13008.
     */
    public void readCard(int type, Tag tag, OnGetResultListener resultListener) {
        readCardWithIntent(type, tag, resultListener, null);
    }

    /**
     * 回调反馈卡片状态
     *
     * @param state 卡片状态
     */
    public void setCardState(int state) {
        AppLog.log(f_2.f(state, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~卡片状态~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"), AppLog.debugLevel);
        AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~卡片状态13~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + SdkConfig.cardState, AppLog.debugLevel);
        // While stopped, the new state is not recorded either, so SdkConfig.cardState keeps its
        // old value.
        if (SdkConfig.readingStopped)
            return;
        // Only a change posts a callback: reporting the same state twice gives one onCardState.
        // cardState is not reset between reads, so a new read that starts in the previous state
        // reports nothing.
        if (SdkConfig.cardState != state) {
            SdkConfig.cardState = state;
            handler.sendEmptyMessage(10000003);
        }
    }

    /**
     * Fails the read with a caller-supplied code and message. The handler hands both to onFailed
     * directly, with no lookup.
     */
    public void notifyError(int errorCode, String errorMsg) {
        if (SdkConfig.readingStopped)
            return;
        AppLog.log(f_2.f(errorCode, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~错误码:"), AppLog.debugLevel);
        Message msg = new Message();
        msg.what = 90000010;
        msg.arg1 = errorCode;
        msg.obj = errorMsg;
        this.handler.sendMessage(msg);
    }

    public void notifyReadSuccess(EidlinkResult result) {
        if (SdkConfig.readingStopped)
            return;
        // Data that starts with this 20-character marker has the marker removed. The rest is
        // decoded as hex into bytes and rebuilt as a String with the platform default charset.
        // Other data, and a null result, pass through unchanged.
        if (result != null && !TextUtils.isEmpty(result.getData()) && result.getData().startsWith("41414141414141454444")) {
            result.setData(new String(HexUtils.hexToBytes(result.getData().substring(20))));
        }
        AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", AppLog.debugLevel);
        Message msg = new Message();
        msg.what = 30000003;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }

    /**
     * Matches notifyReadSuccess except for its message code, which makes the handler keep the
     * result's own reqId.
     */
    public void notifyReadSuccessDecoded(EidlinkResult result) {
        if (SdkConfig.readingStopped)
            return;
        if (result != null && !TextUtils.isEmpty(result.getData()) && result.getData().startsWith("41414141414141454444")) {
            result.setData(new String(HexUtils.hexToBytes(result.getData().substring(20))));
        }
        AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", AppLog.debugLevel);
        Message msg = new Message();
        msg.what = 30000004;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }

    /**
     * The handler adds the ErrorMessages text and the "jlbizid"-prefixed reqId, then calls
     * release().
     */
    public void notifyReadFailed(int errorCode) {
        if (SdkConfig.readingStopped)
            return;
        AppLog.log(f_2.f(errorCode, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~错误码:"), AppLog.debugLevel);
        Message msg = new Message();
        msg.what = 90000009;
        msg.arg1 = errorCode;
        this.handler.sendMessage(msg);
    }

    /**
     * Starts a read only if none is marked in progress. It registers the listener and clears
     * readingStopped. It then resolves the tag, from the intent if needed, requires a successful
     * init, checks that the type fits the tag, and hands the tag to the matching reader. Each
     * failure goes through notifyReadFailed, which delivers on the main thread.
     */
    public void readCardWithIntent(int type, Tag tag, OnGetResultListener resultListener, Intent intent) {
        AppLog.log("二代证处理类：", AppLog.infoLevel);
        try {
            // cardInserted is set here and not cleared in this class, so later calls do nothing
            // until other code resets it. A null listener skips the read without setting the flag.
            if (!SdkConfig.cardInserted) {
                AppLog.log("进行了一次读卡：", AppLog.infoLevel);
                if (resultListener != null) {
                    SdkConfig.cardInserted = true;
                    setResultListener(resultListener);//设置监听
                    // Cleared before any notify call below, since each of them returns early while
                    // readingStopped is true.
                    SdkConfig.readingStopped = false;
                    int errorCode = 0;
                    boolean isIsoDepSupported = false;
                    // The intent is consulted only when no tag is given. The tag is checked before
                    // init, so a missing tag reports -13008 even when init has also failed.
                    if (tag == null) {
                        if (intent != null && intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) != null)
                            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                        else {
                            notifyReadFailed(-13008);
                            return;
                        }
                    }
                    if (!SdkConfig.isInitOk()) {
                        // The reported code is initCode itself, which notifyInitFailed sets to
                        // the last init error code.
                        notifyReadFailed(SdkConfig.initCode);
                        return;
                    }
                    if (tag == null) {
                        notifyReadFailed(-13008);
                        return;
                    }
                    // Type 0 uses the NfcB reader when the tag has NfcB and falls back to IsoDep
                    // otherwise. Type 1 requires NfcB, and type 2 requires IsoDep. Example: type 0
                    // on a tag with IsoDep but no NfcB goes to EidCardReader.readEcCard. Lacking
                    // the needed technology gives -93002, and an unknown type gives -13009.
                    switch (type) {
                        case 0:
                            if (!NfcCardReader.getInstance().hasNfcB(tag)) {
                                if (!NfcCardReader.getInstance().hasIsoDep(tag))
                                    errorCode = -93002;
                                else
                                    isIsoDepSupported = true;
                            }
                            break;
                        case 1:
                            if (!NfcCardReader.getInstance().hasNfcB(tag)) {
                                errorCode = -93002;
                            }
                            break;
                        case 2:
                            isIsoDepSupported = true;
                            if (!NfcCardReader.getInstance().hasIsoDep(tag)) {
                                errorCode = -93002;
                            }
                            break;
                        default:
                            errorCode = -13009;
                            break;
                    }
                    if (errorCode != 0) {
                        notifyReadFailed(errorCode);
                        return;
                    }
                    if (isIsoDepSupported) {
                        EidCardReader.getInstance().readEcCard(tag);
                    } else {
                        ContactlessCardReader.getInstance().readTag(tag);
                    }
                }

            }
        } catch (Exception e) {
            // Any exception during setup or during the reader hand-off becomes -93003.
            // cardInserted stays set if it was already set.
            notifyReadFailed(-93003);
            return;
        }

    }


    /**
     * 初始化
     */
    public void initEid(Context context, String appId, String serverHost, int httpsPort, int envCode, OnEidInitListener listener) {
        // Cleared so that a stop from earlier use does not silence the next read's callbacks.
        SdkConfig.readingStopped = false;
        initListener = listener;

        // A null appId or serverHost throws NullPointerException here or in the check below,
        // instead of reporting a code.
        appId = appId.trim();

        // serverHost is trimmed only for this emptiness check; the untrimmed value is validated
        // and stored below.
        if (context ==null || TextUtils.isEmpty(serverHost.trim())){
            notifyInitFailed(-13008);
            return;
        }

        // appId must be 7 or 20 characters long and pass isValidAppId (failure -13003).
        // serverHost must pass isValidUrl, httpsPort must lie in 2..65535, and envCode must be one
        // of the accepted values (failure -13009).
        if ((appId.length() == 20 || appId.length() == 7) && InputValidator.isValidAppId(appId)) {
            if (InputValidator.isValidUrl(serverHost)) {
                if (httpsPort > 1 && httpsPort <= 65535 && isKnownEnvCode(envCode)){
                    // The native steps run in a fixed order: init, then the callback registration,
                    // then the socket callback registration. Each runs only if the one before
                    // returned 0. The first nonzero code is passed to notifyInitFailed, and
                    // nothing is stored.
                    int code = EIDReadCardJNI.getInstance().scpInit(appId, envCode, DeviceInfo.getBrand(), DeviceInfo.getModel());
                    if (code == 0) {
                        code = EIDReadCardJNI.getInstance().scpRegisterGtCallback();
                        if(code == 0)
                            code = EIDReadCardJNI.getInstance().scpRegisterSocketCallback();
                    }
                    if (code == 0) {
                        // Settings are written only after all three native steps return 0, so a
                        // failed init leaves the earlier values in SdkConfig.
                        SdkConfig.appContext = context;
                        SdkConfig.initCode = 0;
                        AppLog.log(f_2.r("初始化ip:", serverHost, ",length:").append(serverHost.length()).toString(), AppLog.debugLevel);
                        // useDefaultSize is true only when envCode equals SdkConfig.defaultSizeEnvCode.
                        if(envCode == SdkConfig.defaultSizeEnvCode)
                            SdkConfig.useDefaultSize = true;
                        else
                            SdkConfig.useDefaultSize = false;
                        SdkConfig.serverHost = serverHost;
                        SdkConfig.appId = appId;
                        SdkConfig.httpsPort = httpsPort;
                        SdkConfig.envCode = envCode;
                        // Posts the init success message only after every setting is stored, so
                        // code run from onSuccess sees the new values.
                        this.onInitSuccess();
                    } else {
                        //初始化失败
                        notifyInitFailed(code);
                    }
                }else
                    notifyInitFailed(-13009);
            } else {
                notifyInitFailed(-13009);
            }
        } else {
            notifyInitFailed(-13003);
        }
    }

    /**
     * Returns true only for the nine listed values. initEid uses it to accept the environment code.
     */
    public final boolean isKnownEnvCode(int envCode) {
        switch (envCode) {
            case 268:
            case 22616:
            case 26814:
            case 28135:
            case 48810:
            case 52302:
            case 52705:
            case 53807:
            case 59409:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Not gated on readingStopped, unlike the card notifications, so init failures are always
     * posted.
     */
    public void notifyInitFailed(int errorCode) {
        // Keeps the init error so readCardWithIntent can report it when init has failed.
        SdkConfig.initCode = errorCode;
        Message msg = new Message();
        msg.what = 21111111;
        msg.arg1 = errorCode;
        this.handler.sendMessage(msg);
    }

    /**
     * 注册监听
     *
     * @param listener
     */
    public void setResultListener(OnGetResultListener listener) {
        if (listener != resultListener)
            resultListener = listener;
    }

    /**
     * Packs reqId and packetData into a JSON string for message 50000005, which the handler parses
     * back and delivers through onSuccess.
     */
    public void notifySignSuccess(String reqId, String packetData) {
        if (SdkConfig.readingStopped)
            return;
        // Only a 40-character reqId takes tagAddress in place of its characters 18 and 19, and
        // stays 40 characters.
        if (!TextUtils.isEmpty(reqId) && SdkConfig.vibrateOnRead && !TextUtils.isEmpty(SdkConfig.tagAddress) && reqId.length() == 40) {
            // The result length is 18 + tagAddress.length() + 20. For example, a 4-character
            // tagAddress turns a 40-character reqId into 42 characters.
            reqId = reqId.substring(0, 18) + SdkConfig.tagAddress + reqId.substring(20);
        }
        AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~eID签名成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", AppLog.debugLevel);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("reqID", reqId);
            jsonObj.put("packetData", packetData);
        } catch (Exception e) {
            AppLog.logError(e);
        }
        Message msg = new Message();
        msg.what = 50000005;
        msg.obj = jsonObj.toString();
        this.handler.sendMessage(msg);
    }

}
