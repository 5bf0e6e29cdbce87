/*
 * Drives two card flows through ApduSender and the EIDReadCardJNI cipher, and reports outcomes
 * through the inherited EidEventBus forwarders. readWebEc and readEidSign check input on the
 * caller's thread and build a colon-joined sign packet. They then resolve the server host if
 * needed and run processWebEc or processEidSign on a new thread. processWebEc sends an encrypted
 * request, fetches the reply in numbered segments and opens a wallet deep link with it; the
 * main-thread handler then polls the HTTPS query service through requestQuery and queryCallback
 * until a result arrives or a retry cap is hit. processEidSign instead gets eID info and a
 * signature from the TeIDSignEngine and returns the packet through onSignSuccess. All state lives
 * in public fields of the instance shared through getInstance, so runs that overlap share
 * counters, ecUuid and packets.
 */
package com.valnoto.idocr.eid;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import cn.eid.mobile.opensdk.openapi.TeIDSignEngine;
import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.jni.EIDReadCardJNI;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Extends EidResultReporter, so onStart, onFailed and onSignSuccess here go straight to the event
 * bus; reportFailure also tells ApduSender the result under requestType.
 */
public class EidWebController extends EidResultReporter {
    /**
     * Colon-joined packet from buildSignPacket; set by the read methods on the caller's thread and
     * read later by their worker thread.
     */
    public String signPacket;
    /**
     * Text to display, non-empty and at most 140 characters once the read methods' checks pass;
     * read by the worker thread like signPacket.
     */
    public String displayData;
    /**
     * Set to "3" by readWebEc and "4" by readEidSign, and passed with both ApduSender.reportResult
     * calls in this class.
     */
    public String requestType;
    /**
     * Deep link prefix; launchWallet appends the segmented data fetched in processWebEc.
     */
    public String eidCodeUrl = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.geteidcode&request=";
    /**
     * Deep link prefix; the handler's case 658 appends signResult to it.
     */
    public String eidSignUrl = "wallet://com.huawei.wallet/openwallet?action=com.huawei.wallet.action.eidsign&sign=";
    /**
     * A fresh 32-hex-character serial made for each processWebEc run (a UUID with its four dashes
     * removed); it goes inside the encrypted request and is sent as serialNumber in every poll,
     * which ties the polls to that run.
     */
    public String ecUuid = "";
    /**
     * The msg from a successful SignPass poll, kept until the delayed message 658 launches it.
     */
    public String signResult = "";
    /**
     * Poll counters incremented in requestQuery and checked against 20 and 10 in the handler;
     * processWebEc resets both to zero for each run.
     */
    public int ecertQueryCount = 0;
    public int signPassCount = 0;
    /**
     * Assigned only in getEidInfo; performSign dereferences it, so getEidInfo must run first or
     * performSign throws a NullPointerException.
     */
    public TeIDSignEngine signEngine;

    /**
     * Port of the HTTPS query endpoint used by requestQuery.
     */
    public int port = 10999;

    /**
     * Local time as 14 digits, yyyyMMddHHmmss; used as the first field of the sign packet.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Turns a card or server error string into a negative int. The two listed codes get a leading
     * minus; in the rest every F becomes a minus, so "F13001" gives -13001 and "22003" gives
     * -22003. Non-numeric input, including an empty string, makes Integer.parseInt throw
     * NumberFormatException, which the calling methods' catch blocks turn into -53001.
     */
    public final int parseErrorCode(String errorCode) {
        if (errorCode.equals("22003") || errorCode.equals("20002")) {
            errorCode = "-" + errorCode;
        }
        AppLog.log(LogHelper.LogFormatter.concat(" 错误码   ", errorCode), AppLog.DEBUG);
        return Integer.parseInt(errorCode.replaceAll("F", "-"));
    }

    /**
     * Asks the sign engine to sign dataPacket and returns the engine's output, or an empty string
     * when the result code is not RC_00; processEidSign treats an empty result as -33004.
     */
    public final String performSign(String dataPacket) {
        StringResult stringResult = new StringResult();
        long flag = signEngine.eID_PerformSign(dataPacket, stringResult);// 获取签名数据包
        if (TeIDResultCode.RC_00.getIndex() != flag) {
            AppLog.log("getSignPacketError" + signEngine.eID_GetLastError(), AppLog.DEBUG);
            return "";
        } else {
            return stringResult.data;
        }
    }

    /**
     * Joins the timestamp, sequence id, SdkConfig.appId, display text and a fixed trailing field
     * with colons, giving ts:seq:app:text:123, where ts is the 14-digit timestamp.
     */
    public static String buildSignPacket(String sequenceId, String dataToDisplay, String dataToSign) {
        String signPacket;
        // 签名原文分隔符
        String signOriginalDataSplitflag = ":";
        String packageName = "123";
        // 步骤1. 构建签名原文 signData
        String serverAppCode = SdkConfig.appId;
        // An empty sequence id is replaced by a random 32-hex-character UUID string, so each
        // packet still carries an id.
        if (TextUtils.isEmpty(sequenceId)) {
            TextUtils.isEmpty(dataToSign);
            sequenceId = UUID.randomUUID().toString().replace("-", "");
        }
        // 待签名原文
        // 拼接需要签名的内容：时间戳 + 流水号 + appcode + 展示数据 + "123"
        StringBuilder signOriginalData = new StringBuilder();
        signOriginalData.append(currentTimestamp()).append(signOriginalDataSplitflag)
            .append(sequenceId).append(signOriginalDataSplitflag).append(serverAppCode)
            .append(signOriginalDataSplitflag).append(dataToDisplay).append(signOriginalDataSplitflag)
            .append(packageName);
        // 待签名原文字符串
        signPacket = signOriginalData.toString();
        return signPacket;
    }

    /**
     * Gets the engine instance for SdkConfig.appContext, stores it in signEngine, and returns the
     * eID info string, or an empty string when the result code is not RC_00; an empty return makes
     * processEidSign report -33003.
     */
    public final String getEidInfo() {
        ReqParams reqParams = new ReqParams();
        reqParams.setServiceId("dsfdsfsf");// 设置请求参数 setServiceId
        signEngine = TeIDSignEngine.eID_GetInstance(SdkConfig.appContext);// 签名初始化

        StringResult result = new StringResult();
        long flag = signEngine.eID_GetInfo(reqParams, result);// 获取EID Info数据
        if (TeIDResultCode.RC_00.getIndex() != flag) {
            return "";
        }
        return result.data;
    }

    /**
     * Raises the failure on the event bus first, then reports the same code to ApduSender under
     * the current requestType.
     */
    public final void reportFailure(int code) {
        onFailed(code);
        ApduSender.getInstance().reportResult(code, requestType);
    }


    /**
     * Zero-pads to at least two digits: 1 gives "01" and 10 gives "10"; processWebEc uses it to
     * number segment requests.
     */
    public static String formatTwoDigits(int digit) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        String format = decimalFormat.format(digit);
        return format;
    }


    /**
     * Handles replies to requestQuery; the tag tells a SignPass poll ("sign") from an EcertResult
     * poll ("dataquery"). Each branch either schedules the next poll on handler, moves the flow
     * on, or ends it with reportFailure.
     */
    public HttpCallback queryCallback = new HttpCallback() {
        @Override
        public void onFailure(String code) {
            AppLog.log(LogHelper.LogFormatter.concat("onFail  ", code), AppLog.DEBUG);
            // code must be a decimal integer string; Integer.parseInt throws otherwise, and
            // nothing in this method catches it.
            reportFailure(Integer.parseInt(code));
        }

        @Override
        public void onSuccess(String tag, String result) {
            try {
                AppLog.log(" type " + tag + "     onSuccess " + result, AppLog.DEBUG);
                // An empty body ends the flow with -35006.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject responseJson = new JSONObject(result);
                    // A body without "result" throws JSONException here and ends as -53001 through
                    // the catch.
                    AppLog.log("eid:" + responseJson.get("result").toString(), AppLog.DEBUG);
                    if ("sign".equals(tag)) {
                        // Y with an empty msg means not ready yet, so SignPass is polled again
                        // after 500 ms. Y with a msg stores the msg in signResult, and after 500
                        // ms case 658 opens the sign deep link. Anything else is an error code in
                        // msg.
                        if (responseJson.has("result") && "Y".equals(responseJson.get("result").toString())) {
                            if (TextUtils.isEmpty(responseJson.getString("msg"))) {
                                handler.sendEmptyMessageDelayed(60000001, 500);
                            } else {
                                signResult = responseJson.getString("msg");
                                handler.sendEmptyMessageDelayed(658, 500);
                            }
                        } else {
                            reportFailure(parseErrorCode(responseJson.getString("msg")));
                        }
                    } else {
                        // Y with an empty msg polls EcertResult again after 1000 ms. Y with a msg
                        // is the final success: it is raised on the bus with SdkConfig.reqId and
                        // reported to ApduSender as 999. The msg text itself is not passed on.
                        if (responseJson.has("result") && "Y".equals(responseJson.get("result").toString())) {
                            if (TextUtils.isEmpty(responseJson.getString("msg"))) {
                                handler.sendEmptyMessageDelayed(60000002, 1000);
                            } else {
                                EidEventBus.getInstance().notifySuccess(new EidlinkResult(SdkConfig.reqId));
                                ApduSender.getInstance().reportResult(999, requestType);
                            }
                        } else {
                            reportFailure(parseErrorCode(responseJson.getString("msg")));
                        }
                    }
                } else {
                    AppLog.log("result为空:" + result, AppLog.DEBUG);
                    reportFailure(-35006);
                }
            } catch (Exception e) {
                // JSON errors and non-numeric error strings from parseErrorCode both end here as
                // -53001.
                reportFailure(-53001);
                AppLog.logError(e);
            }
        }
    };

    /**
     * Posts one poll for the given serial: action 0 queries SignPass and counts signPassCount, and
     * any other action queries EcertResult and counts ecertQueryCount. The counters grow before
     * the request is sent, so the handler's caps count attempts, not replies. The reply goes to
     * queryCallback with the tag.
     */
    public final void requestQuery(String sequenceNo, int action) {
        try {
            // Needs SdkConfig.serverHost, which the read methods' worker thread resolves.
            String url = "https://" + SdkConfig.serverHost + ":" + this.port + "/idocr-dataquery/query/signpass.do";
            JSONObject realBody = new JSONObject();
            String tag = "";
            if (action == 0) {
                tag = "sign";
                signPassCount++;
                realBody.put("queryType", "SignPass");
            } else {
                tag = "dataquery";
                realBody.put("queryType", "EcertResult");
                ecertQueryCount++;
            }
            realBody.put("serialNumber", sequenceNo);
            HttpClientHolder.getInstance()
                .url(url)
                .tag(tag)
                .body(realBody.toString())
                .callback(queryCallback)
                .execute();
        } catch (Exception e) {
            // Errors while building or sending the request are only logged here; this method
            // raises no failure callback.
            AppLog.logError(e);
        }
    }

    /**
     * Opens the deep link url+pass, then schedules the first poll: action 0 polls SignPass after
     * 1000 ms, and any other action polls EcertResult after 3000 ms. pass is appended without URL
     * encoding.
     */
    public final void launchWallet(String url, String pass, int action) {
        AppLog.log(LogHelper.LogFormatter.concat("pass:", pass), AppLog.DEBUG);
        url = url + pass;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets the start work even when SdkConfig.appContext is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkConfig.appContext.startActivity(intent);
        if (action == 0) {
            handler.sendEmptyMessageDelayed(60000001, 1000);
        } else {
            handler.sendEmptyMessageDelayed(60000002, 3000);
        }
    }

    /**
     * Runs on the main looper, so delayed polls and launches posted from HTTP callbacks and worker
     * threads all run on the main thread, one at a time.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 查询签名结果（SignPass），最多重试 10 次
                case 60000001: {
                    // The count reaches 10 on the tenth query, so the next message of this kind
                    // reports -35005 instead of querying.
                    if (signPassCount < 10) {
                        requestQuery(ecUuid, 0);
                    } else {
                        reportFailure(-35005);
                    }
                }
                break;
                // 查询证书结果（EcertResult），最多重试 20 次
                case 60000002: {
                    // Same cap scheme: after 20 queries, the next message reports -35005.
                    if (ecertQueryCount < 20) {
                        requestQuery(ecUuid, 1);
                    } else {
                        reportFailure(-35005);
                    }
                }
                break;
                // 已取得签名结果，拉起钱包签名
                case 658: {
                    // Action 1 makes launchWallet follow the sign step with EcertResult polling
                    // after 3000 ms.
                    launchWallet(eidSignUrl, signResult, 1);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * web EC
     */
    public void readWebEc(String sequenceId, String dataToBeDisplayed) {
        // Same as the three-argument form with no extra, which makes processWebEc go through the
        // SignPass polls before the EcertResult polls.
        readWebEc(sequenceId, dataToBeDisplayed, null);
    }

    /**
     * Checks input on the caller's thread, reports start, builds the sign packet and a new
     * SdkConfig.reqId, then hands the card work to a new thread. Checks run in order: SDK init
     * (reports SdkConfig.initCode), empty display text (-13008), display text longer than 140
     * characters (-13009). Exceptions on the worker thread are not caught here; processWebEc
     * catches its own.
     */
    public void readWebEc(String sequenceId, String dataToBeDisplayed, final String extra) {
        try {
            AppLog.log("readWebEC  sequenceId=" + sequenceId + "     dataToBeDisplayed=" + dataToBeDisplayed,
                AppLog.INFO);
            AppLog.log("   厂商   " + android.os.Build.MANUFACTURER, AppLog.DEBUG);
            // Resets shared SdkConfig run flags; readEidSign sets the same ones except
            // cardInserted.
            SdkConfig.readingStopped = false;
            SdkConfig.appVersion = null;
            SdkConfig.cardInserted = true;
            requestType = "3";
            if (!SdkConfig.isInitOk()) {
                reportFailure(SdkConfig.initCode);
                return;
            }
            if (TextUtils.isEmpty(dataToBeDisplayed)) {
                reportFailure(-13008);
                return;
            }
            if (dataToBeDisplayed.length() > 140) {
                reportFailure(-13009);
                return;
            }
            // onStart fires only after every input check passes, so a rejected call never reports
            // a start.
            onStart();
            AppLog.log("  readWEBECImpl   读卡开始  ", AppLog.INFO);
            displayData = dataToBeDisplayed;
            signPacket = buildSignPacket(sequenceId, dataToBeDisplayed, extra);
            // An empty id fails with -13002 through onFailed alone, so ApduSender is not told,
            // unlike with reportFailure.
            SdkConfig.reqId = DeviceInfo.generateId();
            if (TextUtils.isEmpty(SdkConfig.reqId)) {
                onFailed(-13002);
            } else {
                // The host lookup and card I/O run off the calling thread; Android does not allow
                // network access on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The host is resolved once and cached in SdkConfig.serverHost; on failure
                        // it is reset to null so the next call tries again, and initCode becomes
                        // -13009.
                        if (TextUtils.isEmpty(SdkConfig.serverHost)) {
                            InetAddress inetAddress = null;
                            try {
                                inetAddress = InetAddress.getByName(SdkConfig.serverDomain);
                                SdkConfig.serverHost = inetAddress.getHostAddress();
                                SdkConfig.initCode = 0;
                            } catch (UnknownHostException e) {
                                SdkConfig.initCode = -13009;
                                AppLog.logError(e);
                                SdkConfig.serverHost = null;
                                onFailed(SdkConfig.initCode);
                                return;
                            }
                        }
                        // The pad count is 32 minus the length of SdkConfig.cacheDir; the padded
                        // value becomes the seid argument of openSession.
                        String hexnum = HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
                        String serverPackage = SdkConfig.cacheDir + hexnum;
                        // signPacket and displayData are read from fields at this point, so a
                        // later call that has overwritten them changes what this thread sends.
                        processWebEc(SdkConfig.appId, SdkConfig.reqId, serverPackage, signPacket, displayData,
                            extra);
                    }
                }).start();
            }
        } catch (SecurityException se) {
            // Only exceptions thrown on the caller's thread reach these handlers:
            // SecurityException gives -13002, and any other exception gives -53001.
            reportFailure(-13002);
            AppLog.logError(se);
        } catch (Exception e) {
            reportFailure(-53001);
            AppLog.logError(e);
        }
    }

    /**
     * eIDSign
     */
    public void readEidSign(String sequenceId, final String dataToBeDisplayed,
        final String businessdata,
        final String contractdata1, final String contractdata2) {
        // Same checks and threading as readWebEc with requestType "4", but it does not set
        // cardInserted or check for an empty reqId. businessdata and the two contract values are
        // only checked later, in processEidSign.
        try {
            SdkConfig.readingStopped = false;
            SdkConfig.appVersion = null;
            requestType = "4";
            if (!SdkConfig.isInitOk()) {
                reportFailure(SdkConfig.initCode);
                return;
            }
            if (TextUtils.isEmpty(dataToBeDisplayed)) {
                reportFailure(-13008);
                return;
            }
            if (dataToBeDisplayed.length() > 140) {
                reportFailure(-13009);
                return;
            }
            this.onStart();
            AppLog.log("  readeIDSign   读卡开始  ", AppLog.INFO);
            displayData = dataToBeDisplayed;
            signPacket = buildSignPacket(sequenceId, displayData, null);
            SdkConfig.reqId = DeviceInfo.generateId();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Same one-time host lookup as readWebEc, but here any exception, not just
                    // UnknownHostException, becomes -13009.
                    if (TextUtils.isEmpty(SdkConfig.serverHost)) {
                        InetAddress inetAddress = null;
                        try {
                            inetAddress = InetAddress.getByName(SdkConfig.serverDomain);
                            SdkConfig.serverHost = inetAddress.getHostAddress();
                            SdkConfig.initCode = 0;
                        } catch (Exception e) {
                            SdkConfig.initCode = -13009;
                            AppLog.logError(e);
                            SdkConfig.serverHost = null;
                            onFailed(SdkConfig.initCode);
                            return;
                        }
                    }
                    String hexnum = HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
                    String serverPackage = SdkConfig.cacheDir + hexnum;
                    // The arguments after reqId reach processEidSign as seid, eidSignPacket and
                    // dataToBeDisplayed.
                    processEidSign(SdkConfig.appId, SdkConfig.reqId, serverPackage, signPacket,
                        displayData,
                        businessdata, contractdata1, contractdata2);
                }
            }).start();
        } catch (SecurityException secure) {
            reportFailure(-13002);
            AppLog.logError(secure);
        } catch (Exception e) {
            reportFailure(-53001);
            AppLog.logError(e);
        }
    }


    /**
     * Runs on the worker thread. Prepares the reader, opens a session with cid, reqid and seid,
     * sends the encrypted request, then reads the reply in numbered segments and opens the code
     * deep link with them joined together. A nonzero code from prepare or openSession is reported
     * as is; any exception ends as -53001.
     */
    public final void processWebEc(String cid, String reqid, String seid, String dataToSign, String dataToBeDisplayed,
        String extra) {
        try {
            AppLog.log("web EC   cid=" + cid + "   reqid=" + reqid + "   seid=" + seid + "   dataToBeDisplayed=" + dataToBeDisplayed + "    dataToSign=" + dataToSign, AppLog.DEBUG);
            int errorCode = ApduSender.getInstance().prepare();
            if (0 == errorCode) {
                errorCode = ApduSender.getInstance().openSession(cid, reqid, seid, System.currentTimeMillis(), "23");
                if (0 == errorCode) {
                    // Resets both poll counters and makes a new ecUuid, so polling for this run
                    // starts from zero and queries by this run's serial.
                    ecertQueryCount = 0;
                    signPassCount = 0;
                    ecUuid = UUID.randomUUID().toString().replace("-", "");
                    AppLog.log("    ecUUID+dataToSign++dataToBeDisplayed   " + ecUuid + ";" + dataToSign + ";" + dataToBeDisplayed, AppLog.DEBUG);
                    // The payload is ecUuid;dataToSign;dataToBeDisplayed, with ;extra added when
                    // extra is non-empty; it is turned into hex and encrypted with
                    // SdkConfig.keyIndex before transmit.
                    String str2HexStr = HexUtils.textToHex(ecUuid + ";" + dataToSign + ";" + dataToBeDisplayed);
                    AppLog.log("str2HexStr   3   " + str2HexStr, AppLog.DEBUG);
                    String encryptStr;
                    if (TextUtils.isEmpty(extra)) {
                        encryptStr = EIDReadCardJNI.getInstance().encryptJNI(str2HexStr, 1, SdkConfig.keyIndex);
                    } else {
                        String str2HexStr1 = ecUuid + ";" + dataToSign + ";" + dataToBeDisplayed + ";" + extra;
                        encryptStr = EIDReadCardJNI.getInstance().encryptJNI(HexUtils.textToHex(str2HexStr1), 1, SdkConfig.keyIndex);
                    }
                    // 加密数据包
                    AppLog.log("web EC    encryptStr=" + encryptStr, AppLog.DEBUG);
                    // The reply is decrypted, and its bytes go through hex back to text, so the
                    // header can be parsed as characters.
                    String send = ApduSender.getInstance().transmit(HexUtils.hexToBytes(encryptStr));
                    AppLog.log("web EC    result=" + send, AppLog.DEBUG);
                    byte[] result01 = EIDReadCardJNI.getInstance().SM4DecryptJNI(send, 0);
                    AppLog.log(" bbf " + result01.length, AppLog.DEBUG);
                    String resultStrF = HexUtils.bytesToHex(result01);
                    AppLog.log(" readWEBECFun 业务数据解密   resultStrF  " + resultStrF, AppLog.DEBUG);
                    resultStrF = HexUtils.hexToText(resultStrF);
                    AppLog.log(" resultStrF resultStrF=" + resultStrF, AppLog.DEBUG);

                    StringBuilder receiveData = new StringBuilder();

                    boolean decryptFlag = false;
                    String pass = "";
                    // Sorts the reply: a decrypted text that starts with 000000 and is longer than
                    // six characters is a segment header. Otherwise the error string comes from
                    // the decrypted text if it starts with F, and from the raw reply if not.
                    // parseErrorCode on a non-numeric raw reply throws, which ends as -53001.
                    if (!TextUtils.isEmpty(resultStrF) && resultStrF.startsWith("000000") && resultStrF.length() > 6) {
                        decryptFlag = true;
                        pass = resultStrF;
                    } else if (!TextUtils.isEmpty(resultStrF) && resultStrF.startsWith("F")) {
                        decryptFlag = false;
                        pass = resultStrF;
                        AppLog.log("web EC   错误1    ", AppLog.DEBUG);
                    } else if (!TextUtils.isEmpty(send) && send.startsWith("F")) {
                        decryptFlag = false;
                        pass = send;
                        AppLog.log("web EC   错误1    ", AppLog.DEBUG);
                    } else {
                        decryptFlag = false;
                        pass = send;
                        AppLog.log("web EC   错误2    ", AppLog.DEBUG);
                    }
                    if (decryptFlag) {
                        AppLog.log("web EC   resultStrF= " + resultStrF, AppLog.DEBUG);
                        // Header layout after 000000: two digits of segment count, then the total
                        // length. E.g. "000000031024" gives getNum 3 and dataLen 1024; a header
                        // shorter than eight characters makes substring throw.
                        int getNum = Integer.parseInt(resultStrF.substring(6, 8));
                        int dataLen = Integer.parseInt(resultStrF.substring(8));
                        AppLog.log("web EC   getNum = " + getNum + "   dataLen = " + dataLen, AppLog.DEBUG);
                        boolean doWalletFlag = true;
                        // Preset so that a completed fetch whose length does not match dataLen
                        // reports -35006.
                        errorCode = -35006;
                        String dataStr = "";
                        // 按序号分段取回数据
                        for (int ny = 1; ny <= getNum; ny++) {
                            // Each segment request is FFFFFF plus the two-digit index, e.g. index
                            // 3 sends FFFFFF03. A six-character reply starting with F stops the
                            // loop as an error, and an empty one makes parseErrorCode throw, which
                            // ends as -53001.
                            String nyStr = formatTwoDigits(ny);
                            dataStr = "FFFFFF" + nyStr;
                            String result01S = ApduSender.getInstance().transmit(HexUtils.hexToBytes(dataStr));
                            AppLog.log(" 解密完数据  1 " + result01S, AppLog.DEBUG);
                            byte[] result01K = EIDReadCardJNI.getInstance().SM4DecryptJNI(result01S, 0);
                            AppLog.log(" 解密完数据  2 " + result01K.length, AppLog.DEBUG);
                            // Segments are decoded as UTF-8 directly, unlike the header, which
                            // went through hex.
                            result01S = new String(result01K, "UTF-8");
                            AppLog.log(" 解密完数据  3 " + result01S, AppLog.DEBUG);

                            if (!TextUtils.isEmpty(result01S)) {
                                if (result01S.startsWith("F") && result01S.length() == 6) {
                                    doWalletFlag = false;
                                    errorCode = parseErrorCode(result01S);
                                    break;
                                } else {
                                    receiveData.append(result01S);
                                }
                            } else {
                                doWalletFlag = false;
                                errorCode = parseErrorCode(result01S);
                                break;
                            }
                        }
                        if (doWalletFlag) {
                            AppLog.log("web EC   receiveData = " + receiveData.toString(), AppLog.DEBUG);
                            // With no extra, action 0 sends the flow through SignPass polls and
                            // then EcertResult; with extra, action 1 goes straight to EcertResult
                            // polls. Both need the joined length, in chars, to equal dataLen.
                            if (TextUtils.isEmpty(extra)) {
                                if (receiveData.length() == dataLen) {
                                    // 1、回调：调用HUAWEI Wallet APP
                                    AppLog.log("web EC   do  wallet 1  ", AppLog.DEBUG);
                                    launchWallet(eidCodeUrl, receiveData.toString(), 0);
                                } else {
                                    AppLog.log("web EC receiveData length: " + receiveData.length() + " receiveData = " + receiveData.toString() + "........dataLen:" + dataLen, AppLog.DEBUG);
                                    reportFailure(errorCode);
                                }
                            } else {
                                if (receiveData.length() == dataLen) {
                                    // 1、回调：调用HUAWEI Wallet APP
                                    AppLog.log("web EC   do  wallet 1  url ", AppLog.DEBUG);
                                    launchWallet(eidCodeUrl, receiveData.toString(), 1);
                                } else {
                                    AppLog.log("web EC receiveData length: " + receiveData.length() + " receiveData = " + receiveData.toString() + "........dataLen:" + dataLen, AppLog.DEBUG);
                                    reportFailure(errorCode);
                                }
                            }
                        } else {
                            reportFailure(errorCode);
                        }
                    } else {
                        // pass holds either the F-prefixed decrypted text or the raw reply, as
                        // chosen above.
                        errorCode = parseErrorCode(pass);
                        reportFailure(errorCode);
                    }
                } else {
                    reportFailure(errorCode);
                }
            } else {
                reportFailure(errorCode);
            }
        } catch (Exception e) {
            reportFailure(-53001);
            AppLog.logError(e);
        }
    }


    /**
     * Runs on the worker thread. Checks the business and contract values, prepares the reader,
     * requires a device id, opens a session and fetches eID info from the sign engine. It then
     * sends the encrypted request and has the engine sign the decrypted reply. Success goes to
     * onSignSuccess with reqid; each failure goes through reportFailure.
     */
    public final void processEidSign(String cid, String reqid, String seid, String eidSignPacket, String dataToBeDisplayed,
        String businessdata, String contractdata1, String contractdata2) {
        try {
            // Input rules, all rejected with -13009: businessdata longer than 30 chars that
            // contains both ; and #; exactly one of businessdata and contractdata1 being set;
            // contractdata1 longer than 18 chars. E.g. both empty passes, and businessdata "a;b#c"
            // with contractdata1 "x" passes.
            if (TextUtils.isEmpty(businessdata) || businessdata.length() <= 30 || !businessdata.contains(";")
                || !businessdata.contains("#")) {
                if ((!TextUtils.isEmpty(businessdata) && TextUtils.isEmpty(contractdata1)) || (TextUtils
                    .isEmpty(businessdata) && !TextUtils.isEmpty(contractdata1))) {
                    reportFailure(-13009);
                } else {
                    if (TextUtils.isEmpty(contractdata1) || contractdata1.length() <= 18) {
                        AppLog.log("eIDSign   cid=" + cid + "   reqid=" + reqid + "   seid=" + seid, AppLog.DEBUG);
                        // 步骤1
                        int errorCode = ApduSender.getInstance().prepare();
                        if (0 == errorCode) {
                            // 步骤2
                            String appPackage = SdkConfig.getDeviceId();
                            AppLog.log("eIDSign   appPackage " + appPackage, AppLog.DEBUG);
                            if (!TextUtils.isEmpty(appPackage)) {
                                AppLog.log("cid" + cid + "reqid" + reqid + "seid" + seid, AppLog.DEBUG);
                                //步骤3
                                errorCode = ApduSender.getInstance().openSession(cid, reqid, seid, System.currentTimeMillis(), "42");
                                if (0 == errorCode) {
                                    // 步骤4
                                    String eIDReqPacket = getEidInfo();
                                    AppLog.log("eIDSign   eIDReqPacket  " + eIDReqPacket, AppLog.DEBUG);
                                    if (!TextUtils.isEmpty(eIDReqPacket)) {
                                        // Request fields joined by semicolons: Base64 of the sign
                                        // packet, display text, eID info, device id,
                                        // contractdata2, then businessdata and contractdata1, each
                                        // trimmed or N/A when empty. contractdata2 is not checked,
                                        // so a null value is written as the text null.
                                        String businessdataa = Base64
                                            .encodeToString(eidSignPacket.getBytes(), Base64.NO_WRAP);
                                        String req = businessdataa + ";" + dataToBeDisplayed + ";" + eIDReqPacket + ";"
                                            + appPackage + ";" + contractdata2 + ";" + (TextUtils.isEmpty(businessdata)
                                            ? "N/A" : businessdata.trim()) + ";" + (!TextUtils.isEmpty(contractdata1)
                                            ? contractdata1.trim() : "N/A");
                                        String req1 = EIDReadCardJNI.getInstance().encryptJNI(HexUtils.textToHex(req),
                                            1, SdkConfig.keyIndex);
                                        // 步骤5
                                        AppLog.log("eIDSign   encryptStr=" + req1, AppLog.DEBUG);
                                        String result = ApduSender.getInstance().transmit(HexUtils.hexToBytes(req1));
                                        AppLog.log("eIDSign   result= " + result, AppLog.DEBUG);
                                        byte[] result01 = EIDReadCardJNI.getInstance().SM4DecryptJNI(result, 0);
                                        AppLog.log(" eIDSign  bbf " + result01.length, AppLog.DEBUG);
                                        String resultStrF = HexUtils.bytesToHex(result01);
                                        AppLog.log(" eIDSign 业务数据解密   resultStrF  " + resultStrF, AppLog.DEBUG);
                                        resultStrF = HexUtils.hexToText(resultStrF);
                                        AppLog.log(" eIDSign  resultStrF " + resultStrF, AppLog.DEBUG);
                                        // A six-character decrypted reply starting with F is an
                                        // error code: every F becomes a minus, e.g. F33001 gives
                                        // -33001.
                                        if (!TextUtils.isEmpty(resultStrF) && resultStrF.length() == 6
                                            && resultStrF.startsWith("F")) {
                                            resultStrF = resultStrF.replace("F", "-");
                                            errorCode = Integer.parseInt(resultStrF);
                                            reportFailure(errorCode);
                                        } else {
                                            // 步骤6
                                            AppLog.log(" eIDSign resultStrF :" + resultStrF, AppLog.DEBUG);
                                            // Any other reply is handed to the sign engine as the
                                            // data packet; an empty signature gives -33004.
                                            String eidSigmPacket = performSign(resultStrF);
                                            AppLog.log(" eIDSign  eidSigmPacket " + eidSigmPacket, AppLog.DEBUG);
                                            if (TextUtils.isEmpty(eidSigmPacket)) {
                                                errorCode = -33004;
                                                reportFailure(errorCode);
                                            } else {
                                                errorCode = 0;
                                                // Success is raised on the bus only;
                                                // ApduSender.reportResult is not called on this
                                                // path.
                                                onSignSuccess(reqid, eidSigmPacket);
                                            }
                                        }
                                    } else {
                                        errorCode = -33003;
                                        AppLog.log("eIDSign   eIDReqPacket 失败  ", AppLog.DEBUG);
                                        reportFailure(errorCode);
                                    }
                                } else {
                                    reportFailure(errorCode);
                                }
                            } else {
                                errorCode = -13015;
                                AppLog.log("eIDSign   appPackage 失败  ", AppLog.DEBUG);
                                reportFailure(errorCode);
                            }
                        } else {
                            reportFailure(errorCode);
                        }
                    } else {
                        reportFailure(-13009);
                    }
                }
            } else {
                reportFailure(-13009);
            }
        } catch (Exception e) {
            // Exceptions, including a NumberFormatException from a non-numeric F reply, end as
            // -53001.
            reportFailure(-53001);
            AppLog.logError(e);
        }
    }


    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile EidWebController sInstance = null;

    /**
     * Creates the shared instance on first use; the lock is taken only while it is still null.
     */
    public static EidWebController getInstance() {
        if (sInstance == null) {
            synchronized (EidWebController.class) {
                if (sInstance == null) {
                    sInstance = new EidWebController();
                }
            }
        }
        return sInstance;
    }

}
