/*
 * Builds hex command frames for card business requests and reads the replies. sendFirstData
 * assembles a frame and hands it to BusinessDataClient with the caller's callback.
 * handleBusinessResult parses the reply to that first request: it decrypts the payload through the
 * JNI layer, re-encrypts it for DidStore, and rewrites SdkConfig.reqId. The three send*Command
 * methods build frames in the same layout, send them through ApduSender, and turn the reply string
 * into an int status.
 */
package com.valnoto.idocr.eid;

import android.text.TextUtils;

import com.valnoto.idocr.sdk.bean.TravelFirstBean;
import com.valnoto.jni.EIDReadCardJNI;

import java.io.UnsupportedEncodingException;

/**
 * Builds the hex request strings for business data and parses the first business reply. It reads
 * and rewrites shared static fields on SdkConfig (mimi, the slot in tagAddress and the request id
 * in reqId).
 */
public class BusyDataProcessor {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    public static volatile BusyDataProcessor instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static BusyDataProcessor getInstance() {
        if (instance == null) {
            synchronized (BusyDataProcessor.class) {
                if (instance == null) {
                    instance = new BusyDataProcessor();
                }
            }
        }
        return instance;
    }
    /**
     * 第一次业务数据
     * @param firstData
     * @param reqId
     */
    public void sendFirstData(String firstData, final String reqId, final HttpCallback httpCallback) throws UnsupportedEncodingException {
        // Fields are appended by position, with no separators or lengths, so each field's width
        // fixes the offset of every field after it. The order is "04", the JNI output for mode 2,
        // "FF", the caller's reqId as given, hex of firstData, the timestamp, two flag digits,
        // timeout, command "110090", serial, channel count, the appVersion part and the hashed
        // device id.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("04");
        stringBuffer.append(EIDReadCardJNI.getInstance().encryptJNI("", 2, SdkConfig.keyIndex));
        stringBuffer.append("FF");
        stringBuffer.append(reqId);
        stringBuffer.append(HexUtils.textToHex(firstData));
        stringBuffer.append(TimeFormatter.format(System.currentTimeMillis()));
        // The digit is inverted: retryEnabled true appends "0" and false appends "1".
        if (SdkConfig.retryEnabled) {
            stringBuffer.append("0");
        } else {
            stringBuffer.append("1");
        }
        // Here authenticated true gives "0", whereas sendSignCommand uses "3" for the same flag.
        if (SdkConfig.authenticated) {
            stringBuffer.append("0");
        } else {
            stringBuffer.append("1");
        }
        stringBuffer.append(SdkConfig.timeoutValue);
        stringBuffer.append("110090");
        stringBuffer.append(SdkConfig.deviceSerial);
        stringBuffer.append(SdkConfig.channelCount);
        // A set appVersion is hex-encoded, plus a trailing "0". An empty one is replaced by a
        // fixed filler string.
        stringBuffer.append(TextUtils.isEmpty(SdkConfig.appVersion) ? "46464646464646464646464646464646464646460" : HexUtils.textToHex(SdkConfig.appVersion) + "0");
        stringBuffer.append(SdkConfig.getHashedDeviceId());
        AppLog.log("     busydata     sb    " + stringBuffer.toString(), AppLog.busyTag);

        // biz_time comes from a second currentTimeMillis call, so it can differ from the timestamp
        // inside the frame if the clock ticks between the two calls.
        TravelFirstBean travelFirstBean = new TravelFirstBean();
        travelFirstBean.setBiz_time(TimeFormatter.format(System.currentTimeMillis()));
        travelFirstBean.setFirst_data(stringBuffer.toString());
        // The method returns nothing, and the outcome arrives only through httpCallback.
        BusinessDataClient.send(travelFirstBean, httpCallback);
    }

    /**
     * 返回业务结果处理
     * @param txBeanStr 返回的字符串
     * @return 业务请求结果
     */
    public String handleBusinessResult(String txBeanStr) {
        AppLog.log(LogHelper.LogFormatter.format("业务数据返回", txBeanStr), AppLog.busyTag);
        // A reply is parsed as a first-data reply only if it is 38 or 40 characters long and
        // starts with "000000" or "F". Every other reply goes to the else branch.
        if (!TextUtils.isEmpty(txBeanStr) && (txBeanStr.length() == 38 || txBeanStr.length() == 40) && (txBeanStr.startsWith("000000") || txBeanStr.startsWith("F"))) {
            // 长度为40时数据整体后移两位
            int start = 0;
            int end = 0;
            // For a 40-character reply every offset moves by two. The encrypted payload then
            // starts at index 8 instead of 6, and the logged slice covers 8 to 33 instead of 6 to
            // 31.
            if (txBeanStr.length() == 40) {
                start = 2;
            }
            AppLog.log("    splitDIDFirstData 第一条业务数据返回处理  走did  " + txBeanStr, AppLog.busyTag);
            AppLog.log(StringHelper.SubstringAppender.append(6 + start, txBeanStr, new StringBuilder("    splitDIDFirstData 第一条业务数据返回处理  走did 截取  ")), AppLog.busyTag);
            AppLog.log("    splitDIDFirstData 第一条业务数据返回处理  走did  " + txBeanStr.substring(6 + start, 31 + start), AppLog.busyTag);
            // 先解密，再用会话密钥重新加密
            String decDid = HexUtils.bytesToHex(EIDReadCardJNI.getInstance().SM4DecryptJNI(txBeanStr.substring(6 + start), 0));

            AppLog.log(LogHelper.LogFormatter.format("    splitDIDFirstData 第一条业务数据返回处理  走did  解密  ", decDid), AppLog.busyTag);
            // The decrypted value is encrypted again with mode 3. The request frames use mode 2
            // with an empty input.
            String encDid = EIDReadCardJNI.getInstance().encryptJNI(decDid, 3, SdkConfig.keyIndex);
            AppLog.log(LogHelper.LogFormatter.format("    splitDIDFirstData 第一条业务数据返回处理  走did  解密后  在SM4加密  ", encDid), AppLog.busyTag);
            // Keeps the first 17 hex characters (substring 0 to 17) of the decrypted value. The
            // decrypted hex must therefore have at least 17 characters, or this throws
            // StringIndexOutOfBoundsException.
            SdkConfig.mimi = decDid.substring(0, 16 + 1);
            // The slot is read from positions 6 and 7 of the raw reply. These positions are not
            // shifted by start, and the slot is read only when vibrateOnRead is on and the reply
            // begins with "000000".
            if (SdkConfig.vibrateOnRead && !TextUtils.isEmpty(txBeanStr) && txBeanStr.length() >= 8 && txBeanStr.startsWith("000000")) {
                SdkConfig.tagAddress = txBeanStr.substring(6, 8);
                AppLog.log("tag_address" + SdkConfig.tagAddress, AppLog.busyTag);
            }
            AppLog.log("    splitDIDFirstData mimei  " + SdkConfig.mimi, AppLog.busyTag);
            AppLog.log("    splitDIDFirstData mreqid  " + SdkConfig.reqId, AppLog.busyTag);
            AppLog.log("    splitDIDFirstData tag_address  " + SdkConfig.tagAddress, AppLog.busyTag);
            // 将槽位号写入mreqid的第18、19位
            if (SdkConfig.vibrateOnRead && SdkConfig.maxLength == 18 && SdkConfig.reqId.length() == 40) {
                if (SdkConfig.vibrateOnRead && !TextUtils.isEmpty(SdkConfig.tagAddress) && SdkConfig.reqId.length() == 40) {
                    SdkConfig.reqId = StringHelper.SubstringAppender.append(20, SdkConfig.reqId, new StringBuilder().append(SdkConfig.reqId.substring(0, 18)).append(SdkConfig.tagAddress));
                }
            }
            AppLog.log("    splitDIDFirstData mreqid 11 " + SdkConfig.reqId, AppLog.busyTag);
            // Outside debug mode, reqId is cut to end characters and mimi is appended. For
            // example, if getPacketSize() returned 20 with maxLength 18 and vibrateOnRead on, end
            // would be 25 and reqId would become 25 + 17 = 42 characters. reqId must hold at least
            // end characters.
            if (!SdkConfig.debugMode) {
                end = (SdkConfig.maxLength == 18 && SdkConfig.vibrateOnRead) ? SdkConfig.getPacketSize() + 5 : SdkConfig.getPacketSize();
                SdkConfig.reqId = SdkConfig.reqId.substring(0, end) + SdkConfig.mimi;
            }
            AppLog.log("    splitDIDFirstData mreqid  " + SdkConfig.reqId, AppLog.busyTag);
            // A storage failure is only logged, so the method still returns a status and the
            // SdkConfig updates above stay in place.
            try {
                DidStore.save(encDid);
            } catch (Exception e) {
                AppLog.log("splitDIDFirstData Exception" + e.getMessage(), AppLog.busyTag);
            }
            // A 40-character reply returns its first 8 characters. A 38-character reply always
            // returns "000000", even one that began with "F".
            return txBeanStr.length() == 40 ? txBeanStr.substring(0, 0 + 8) : "000000";
        } else {
            // An 8-character reply starting with "000000" carries only the slot in positions 6 and
            // 7, and it updates reqId under the same conditions as above. Every other reply, such
            // as an error code, is returned unchanged.
            if (txBeanStr.startsWith("000000") && txBeanStr.length() == 8 && SdkConfig.vibrateOnRead && SdkConfig.maxLength == 18 && SdkConfig.reqId.length() == 40) {
                SdkConfig.tagAddress = txBeanStr.substring(6, 8);
                AppLog.log("tag_address" + SdkConfig.tagAddress, AppLog.busyTag);
                if (SdkConfig.vibrateOnRead && !TextUtils.isEmpty(SdkConfig.tagAddress) && SdkConfig.reqId.length() == 40) {
                    SdkConfig.reqId = StringHelper.SubstringAppender.append(20, SdkConfig.reqId, new StringBuilder().append(SdkConfig.reqId.substring(0, 18)).append(SdkConfig.tagAddress));
                }
            }
            return txBeanStr;
        }
    }

    /**
     * 业务数据发送
     * @throws UnsupportedEncodingException
     */
    public int sendSignCommand(String beginData, String reqId, String first_data, long businesstime) throws UnsupportedEncodingException {

        // Returns 0 when the reply starts with "000000" and -35006 when there is none. Otherwise
        // the reply is parsed as a negative error code.
        StringBuffer stringBuffer = new StringBuffer();
        // This frame has the same layout as sendFirstData with these changes: a fixed run of "F"
        // characters replaces "FF" plus the request id, beginData, reqId and first_data are
        // hex-encoded as one string, the time comes from businesstime, "0" plus the authenticated
        // digit ("3" or "0") fills the flag digits, and the command is "220000".
        stringBuffer.append("04");
        stringBuffer.append(EIDReadCardJNI.getInstance().encryptJNI("",2, SdkConfig.keyIndex));
        stringBuffer.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        stringBuffer.append(HexUtils.textToHex(beginData +  reqId +first_data));
        stringBuffer.append(TimeFormatter.format(businesstime));
        stringBuffer.append("0");

        if (SdkConfig.authenticated) {
            stringBuffer.append("3");
        } else {
            stringBuffer.append("0");
        }
        stringBuffer.append(SdkConfig.timeoutValue);
        stringBuffer.append("220000");

        stringBuffer.append(SdkConfig.deviceSerial);
        stringBuffer.append(SdkConfig.channelCount);
        AppLog.log("btSN" + SdkConfig.appVersion, AppLog.busyTag);
        // The left operand is a String, so +1 and +0 concatenate a trailing "1" in debug mode and
        // "0" otherwise. They are not added as numbers.
        stringBuffer.append(TextUtils.isEmpty(SdkConfig.appVersion) ? (SdkConfig.debugMode ? "46464646464646464646464646464646464646461" : "46464646464646464646464646464646464646460") : (SdkConfig.debugMode ? HexUtils.textToHex(SdkConfig.appVersion)+1 : HexUtils.textToHex(SdkConfig.appVersion)+0));
        stringBuffer.append(SdkConfig.getHashedDeviceId());
        AppLog.log("     busydata     sb    " + stringBuffer.toString(), AppLog.busyTag);
        String resultStr = ApduSender.getInstance().send(HexUtils.hexToBytes(stringBuffer.toString()));

        AppLog.log(LogHelper.LogFormatter.format("     busydata     sb retu   ", resultStr), AppLog.busyTag);
        if (!TextUtils.isEmpty(resultStr) && (resultStr.startsWith("000000"))) {
            return 0;
        } else {
            if (TextUtils.isEmpty(resultStr)) {
                return -35006;
            }
            // These two codes arrive unsigned and are made negative. For example, "22003" becomes
            // -22003. Other replies have each "F" turned into "-", so "F35001" parses as -35001.
            // Any other non-digit makes parseInt throw NumberFormatException.
            if (resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-" + resultStr;
            }
            AppLog.log(LogHelper.LogFormatter.format(" 错误码  resultStr  2 ", resultStr), AppLog.busyTag);
            return Integer.parseInt(resultStr.replaceAll("F", "-"));
        }
    }

    /**
     * 业务数据发送 验证
     * @throws UnsupportedEncodingException
     */
    public int sendVerifyCommand(String beginData, String reqId, String first_data, long businesstime) throws UnsupportedEncodingException {

        // Same frame as the sign command, but it uses "00" for the flag digits and "540000" as the
        // command field. appVersion is hex-encoded with no debug digit.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("04");
        stringBuffer.append(EIDReadCardJNI.getInstance().encryptJNI("",2, SdkConfig.keyIndex));
        stringBuffer.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        stringBuffer.append(HexUtils.textToHex(beginData +  reqId +first_data));
        stringBuffer.append(TimeFormatter.format(businesstime));
        // "00" fills both flag digits, so SdkConfig.authenticated does not affect this frame.
        stringBuffer.append("00");
        stringBuffer.append(SdkConfig.timeoutValue);
        stringBuffer.append("540000");
        stringBuffer.append(SdkConfig.deviceSerial);
        stringBuffer.append(SdkConfig.channelCount);
        stringBuffer.append(TextUtils.isEmpty(SdkConfig.appVersion) ? "46464646464646464646464646464646464646460" : HexUtils.textToHex(SdkConfig.appVersion)+"0");
        stringBuffer.append(SdkConfig.getHashedDeviceId());
        AppLog.log("     busydata     sb    " + stringBuffer.toString(), AppLog.busyTag);
        String resultStr = ApduSender.getInstance().send(HexUtils.hexToBytes(stringBuffer.toString()));

        AppLog.log(LogHelper.LogFormatter.format("     busydata     sb retu   ", resultStr), AppLog.busyTag);
        // Maps the reply to an int status the same way sendSignCommand does.
        if (!TextUtils.isEmpty(resultStr) && (resultStr.startsWith("000000"))) {
            return 0;
        } else {
            if (TextUtils.isEmpty(resultStr)) {
                return -35006;
            }
            if (resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-" + resultStr;
            }
            AppLog.log(LogHelper.LogFormatter.format(" 错误码  resultStr  2 ", resultStr), AppLog.busyTag);
            return Integer.parseInt(resultStr.replaceAll("F", "-"));
        }
    }

    /**
     * 业务数据发送 供指令调用
     * @param apduCommandIndex apdu命令的索引，从0开始，发送时加1
     * @throws UnsupportedEncodingException
     */
    public int sendIndexedCommand(String businessData, String appPack, String signingDatetime, long businessTime, int apduCommandIndex, String did) throws UnsupportedEncodingException {
        // The index is sent one-based in lowercase hex and padded to two digits below. For
        // example, index 9 gives "a" and then "0a". Index 255 gives "100", three digits, which
        // shifts every later field.
        String hexIndex = Integer.toHexString(apduCommandIndex + 1);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("04");
        stringBuffer.append(EIDReadCardJNI.getInstance().encryptJNI("",2, SdkConfig.keyIndex));
        stringBuffer.append("FF");
        // did is inserted as given, not hex-encoded, where sendFirstData puts reqId.
        stringBuffer.append(did);
        stringBuffer.append(HexUtils.textToHex(businessData + appPack + signingDatetime));
        // The timestamp is taken at the moment of sending via formatNow.
        stringBuffer.append(TimeFormatter.formatNow());

        stringBuffer.append("00");

        stringBuffer.append(SdkConfig.timeoutValue);
        // "11", the padded index and "90" form the command field. Index 0 gives "110190", next to
        // the "110090" used by sendFirstData.
        stringBuffer.append("11");

        stringBuffer.append((hexIndex.length()==1?("0"+hexIndex):hexIndex));

        stringBuffer.append("90");

        stringBuffer.append(SdkConfig.deviceSerial);
        stringBuffer.append(SdkConfig.channelCount);
        stringBuffer.append(TextUtils.isEmpty(SdkConfig.appVersion) ? (SdkConfig.debugMode ? "46464646464646464646464646464646464646461" : "46464646464646464646464646464646464646460") :(SdkConfig.debugMode ? HexUtils.textToHex(SdkConfig.appVersion)+1 : HexUtils.textToHex(SdkConfig.appVersion)+0));
        stringBuffer.append(SdkConfig.getHashedDeviceId());
        AppLog.log("     busydata     sb    " + stringBuffer.toString(), AppLog.busyTag);
        // 发送
        String resultStr = ApduSender.getInstance().sendIndexed(HexUtils.hexToBytes(stringBuffer.toString()));
        // 解析
        AppLog.log(LogHelper.LogFormatter.format("     busydata     sb retu   ", resultStr), AppLog.busyTag);
        // Maps the reply from sendIndexed to an int status the same way the other command methods
        // do.
        if (!TextUtils.isEmpty(resultStr) && (resultStr.startsWith("000000"))) {
            return 0;
        } else {
            if (TextUtils.isEmpty(resultStr)) {
                return -35006;
            }
            if (resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-" + resultStr;
            }
            AppLog.log(LogHelper.LogFormatter.format(" 错误码  resultStr  2 ", resultStr), AppLog.busyTag);
            return Integer.parseInt(resultStr.replaceAll("F", "-"));
        }

    }

}
