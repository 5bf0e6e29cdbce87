/*
 * Drives an eID card read over NFC in two flows that report results through the inherited
 * onSuccess and onFailed callbacks. In the card flow, readEcCard connects the tag and starts
 * EcReadStarter. verifyEcCard sends a sign request, reads an 8-byte identifier and a 16-byte
 * challenge from the card, and forwards them through ApduSender; the reply goes to
 * processCommandPair, then readCipherData, then readCardData. In the appeid flow, startAuthThread
 * uses findIdCarrier to pick a carrier from the eID engine on a background thread, and
 * fetchAppeidCode then exchanges that carrier with the server. Methods return int codes: fixed
 * negatives such as -13012 for local failures, 999 for a completed exchange, or a number parsed
 * from reply text. Shared state is the singleton, the cardSession field and static SdkConfig
 * values.
 */
package com.valnoto.idocr.eid;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.text.TextUtils;
import android.util.Base64;

import cn.eid.mobile.opensdk.authapi.ReqParams;
import cn.eid.mobile.opensdk.authapi.StringResult;
import cn.eid.mobile.opensdk.authapi.TeIDAbilitiesTag;
import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.authapi.TeIDInfo;
import cn.eid.mobile.opensdk.authapi.TeIDResultCode;
import cn.eid.mobile.opensdk.authapi.TeIDStatus;
import cn.eid.mobile.opensdk.authapi.TeIDStatusList;
import cn.eid.mobile.opensdk.authapi.TeIDType;

import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.jni.EIDReadCardJNI;
import com.tencent.cloud.huiyansdkface.facelight.config.cdn.f_2;

import java.io.UnsupportedEncodingException;

/**
 * EID card reader that connects over NFC, verifies the EC card and fetches the APPEID code.
 */
public class EidCardReader extends EidResultReporter {

    /**
     * Singleton set by getInstance; volatile so the double-checked locking there hands other
     * threads a fully built object.
     */
    public static volatile EidCardReader instance;
    /**
     * Assigned only by readCardData when SdkConfig.authenticated is true, from
     * ApduSender.sendForSession; getCardSession reads it back.
     */
    public CardSession cardSession;

    /**
     * Reads mlen data bytes of the selected file, starting after its 2-byte length prefix, then
     * sends inHex, ';' and the Base64 of those bytes in two halves. Returns 999 on success, -13012
     * when a card read fails, or a code parsed from reply text. With mlen of 2 or less the loop is
     * skipped and data stays unread.
     */
    public final int readCardData(int mlen, String inHex) throws UnsupportedEncodingException {
        byte[] data = new byte[mlen];
        int page = mlen / 128;
        int num = 0;
        // read the file in 128-byte blocks following the 2-byte length prefix
        while (mlen > 2) {
            byte[] commandsg;
            num++;
            // Card offset of this block: data begins at offset 2, so block num starts at
            // 128*(num-1)+2 and lands at data[128*(num-1)]. With mlen 300 the offsets are 2, 130
            // and 258.
            int i_index = 128 * (num - 1) + 2;
            int mlend = mlen - i_index;
            // Fewer than 128 bytes left marks the last block; adding 2 turns mlen - i_index into
            // the data bytes still unread. With mlen 300 the third block gives 300-258=42, then
            // 44, and 256+44 fills data exactly.
            if (mlend < 128) {
                mlend += 2;
                AppLog.log("last  " + mlend, AppLog.TAG_MAIN);
                // Three digits, so that "00B00" before it makes a four-digit P1 P2.
                String value = String.format("%03x", i_index);
                String lastvalue = Integer.toHexString(mlend);
                AppLog.log(LogHelper.LogFormatter.format("sss  ", value), AppLog.TAG_MAIN);
                String apdu;
                // The header string handed to buildApdu depends on whether mlend needs one hex
                // digit, that is, whether it is below 16.
                if (1 == lastvalue.length()) {
                    apdu = ReqIdBuilder.buildApdu(mlend, f_2.r("00B00", value, "0"));
                } else {
                    apdu = ReqIdBuilder.buildApdu(mlend, new StringBuilder("00B00").append(value));
                }

                AppLog.log(LogHelper.LogFormatter.format("apdu    ", apdu), AppLog.TAG_MAIN);
                commandsg = HexUtils.hexToBytes(apdu);
                boolean tag = true;
                byte[] out = EIDReadCardJNI.getInstance().apduFun(commandsg, tag);
                AppLog.log("getData数据返回   " + HexUtils.bytesToHex(out), AppLog.TAG_MAIN);

                // A reply ending in 90 00 00 loses three bytes and one ending in 90 00 loses two;
                // the rest is copied at the block's start in data. Any other ending aborts the
                // whole read with -13012.
                if (HexUtils.bytesToHex(out).endsWith("900000")) {
                    System.arraycopy(out, 0, data, 128 * (num - 1), out.length - 3);
                } else if (HexUtils.bytesToHex(out).endsWith("9000")) {
                    System.arraycopy(out, 0, data, 128 * (num - 1), out.length - 2);
                } else {
                    return -13012;
                }
            } else {
                // Full block: Le is 80, which is 128 bytes, and the prefix depends on how many hex
                // digits the offset has, keeping P1 P2 at four digits for offsets of one to three
                // digits. Offset 2 gives "2" with 00B0000, offset 130 gives "82" with 00B000,
                // offset 258 gives "102" with 00B00.
                String value2 = Integer.toHexString(i_index);
                String apdu;

                if (value2.length() == 1) {
                    apdu = ReqIdBuilder.buildCommand("00B0000", value2, "80");
                } else if (value2.length() == 3) {
                    apdu = ReqIdBuilder.buildCommand("00B00", value2, "80");
                } else {
                    apdu = ReqIdBuilder.buildCommand("00B000", value2, "80");
                }

                AppLog.log(LogHelper.LogFormatter.format("apdu    ", apdu), AppLog.TAG_MAIN);
                commandsg = HexUtils.hexToBytes(apdu);
                byte[] out = EIDReadCardJNI.getInstance().apduFun(commandsg, true);
                AppLog.log("apdu  " + apdu + "getData数据返回   " + HexUtils.bytesToHex(out), AppLog.TAG_MAIN);

                if (HexUtils.bytesToHex(out).endsWith("900000")) {
                    System.arraycopy(out, 0, data, 128 * (num - 1), out.length - 3);
                } else if (HexUtils.bytesToHex(out).endsWith("9000")) {
                    System.arraycopy(out, 0, data, 128 * (num - 1), out.length - 2);
                } else {
                    return -13012;
                }
            }
            AppLog.log("num " + num + "  data " + HexUtils.bytesToHex(data), AppLog.TAG_MAIN);
            // The while condition never changes, so this break and the error returns are the only
            // exits: it comes once the blocks so far cover all mlen bytes.
            if (128 * num >= mlen) break;
        }

        // In the verifyEcCard path inHex is the Base64 of the card's reply from
        // processCommandPair, so the payload is that text, ';', and the file data in Base64
        // without line breaks.
        String str = ReqIdBuilder.joinWith(inHex, ";").append(Base64.encodeToString(data, android.util.Base64.NO_WRAP)).toString();
        AppLog.log(LogHelper.LogFormatter.format("     getData   s ", str), AppLog.TAG_MAIN);

        // The payload is split at its middle by character count, so a 9-character payload gives
        // halves of 4 and 5. The first half, as hex of its text, goes through eidSendOUT, and the
        // second half is sent only after that reply qualifies.
        String arrStr1 = str.substring(0, str.length() / 2);
        String arrStr2 = str.substring(str.length() / 2);
        AppLog.log(LogHelper.LogFormatter.format("     arrStr    ", arrStr1), AppLog.TAG_MAIN);
        AppLog.log("     arrStr2    " + arrStr2, AppLog.TAG_MAIN);
        String out2 = EIDReadCardJNI.getInstance().eidSendOUT(HexUtils.hexToBytes(HexUtils.textToHex(arrStr1)));
        String resultStr = HexUtils.hexToText(out2);

        AppLog.log(LogHelper.LogFormatter.format("  resultStrData   ", resultStr), AppLog.TAG_MAIN);
        String resultStr2 = "";
        // Only a reply whose text starts with 000000 lets the second half go out; any other reply
        // text is itself parsed as the return code in the else branch.
        if (!TextUtils.isEmpty(resultStr) && resultStr.startsWith("000000")) {

            // With SdkConfig.authenticated set, the reply to the second half is kept as
            // cardSession and 999 is returned without checking it; otherwise the reply text is
            // read as a result code.
            if (SdkConfig.authenticated) {
                cardSession = ApduSender.getInstance().sendForSession(HexUtils.hexToBytes(HexUtils.textToHex(arrStr2)));
                AppLog.log(" eidSendOUT  st data  " + cardSession.toString(), AppLog.TAG_MAIN);
                return 999;
            } else {
                String result = ApduSender.getInstance().sendCommand(HexUtils.hexToBytes(HexUtils.textToHex(arrStr2)));

                AppLog.log(LogHelper.LogFormatter.format("     getData   retu1 ", result), AppLog.TAG_MAIN);
                AppLog.log(" ------------------------  电子 证照 end ------------------------- ", AppLog.TAG_FLOW);

                resultStr2 = HexUtils.hexToText(result);
                AppLog.log(LogHelper.LogFormatter.format("  resultStr1==   ", resultStr2), AppLog.TAG_MAIN);
                // This exact reply text is the one success value on this path and yields 999.
                if (!TextUtils.isEmpty(resultStr2) && resultStr2.equals("ffffff000c8600900021fefe")) {
                    return 999;
                }

                // 22003 and 20002 arrive without a sign and are negated here, so both come back as
                // negative codes.
                if (resultStr2.equals("22003")) {
                    resultStr2 = "-" + resultStr2;
                } else if (resultStr2.equals("20002")) {
                    resultStr2 = "-" + resultStr2;
                }
            }

            AppLog.log(" 错误码  resultStr  datas2 " + resultStr2, AppLog.TAG_FLOW);
            // Reply codes use F for a minus sign: F13012 becomes -13012. Text that is not a number
            // makes parseInt throw, which readCipherData's catch turns into -13012.
            return Integer.parseInt(resultStr2.replaceAll("F", "-"));
        } else {

            // Same sign handling as above, applied to the first reply when it lacks the 000000
            // prefix.
            if (resultStr.equals("22003")) {
                resultStr = "-" + resultStr;
            } else if (resultStr.equals("20002")) {
                resultStr = "-" + resultStr;
            }
            AppLog.log(LogHelper.LogFormatter.format(" 错误码  resultStr  datas1 ", resultStr), AppLog.TAG_MAIN);
        }
        return Integer.parseInt(resultStr.replaceAll("F", "-"));
    }

    /**
     * Handles the reply text from verifyEcCard: two Base64 fields joined by ';', each decoding to
     * the hex text of a card command. The second field is sent first and must succeed, else -33001
     * is returned. The first field is then sent, its status is stripped, and the remaining bytes
     * go to readCipherData as Base64. Text without ';' makes arr[1] throw, caught in verifyEcCard
     * as -13012.
     */
    public final int processCommandPair(String resultStr) throws UnsupportedEncodingException {
        String[] arr = resultStr.split(";");
        String incmd = arr[0];
        String outcmd = arr[1];
        AppLog.log(LogHelper.LogFormatter.format(" incmd ", incmd), AppLog.TAG_MAIN);
        AppLog.log("outcmd  " + outcmd, AppLog.TAG_MAIN);
        byte[] outA = Base64.decode(outcmd, android.util.Base64.NO_WRAP);
        AppLog.log("out cmd    = " + HexUtils.bytesToHex(outA), AppLog.TAG_MAIN);
        // The decoded bytes are UTF-8 text made of hex digits; hexToBytes turns that text into the
        // command bytes actually sent.
        String changeHex = new String(outA, "UTF-8");
        AppLog.log("out cam hex : " + changeHex, AppLog.TAG_MAIN);
        byte[] out = EIDReadCardJNI.getInstance().apduFun(HexUtils.hexToBytes(changeHex), true);
        AppLog.log("out cmd  " + HexUtils.bytesToHex(out), AppLog.TAG_MAIN);
        // The reply must end with the status word 90 00, or 90 00 plus one trailing byte.
        if (isStatusOk(out)) {
            byte[] inA = Base64.decode(incmd, android.util.Base64.NO_WRAP);
            AppLog.log("in cmd    = " + HexUtils.bytesToHex(inA), AppLog.TAG_MAIN);
            String changeHex2 = new String(inA, "UTF-8");
            AppLog.log("change Hex : " + changeHex, AppLog.TAG_MAIN);
            byte[] out2 = EIDReadCardJNI.getInstance().apduFun(HexUtils.hexToBytes(changeHex2), true);
            AppLog.log("in cmd  response   " + HexUtils.bytesToHex(out2), AppLog.TAG_MAIN);
            String s2 = HexUtils.bytesToHex(out2);
            // The longer endings must be tested first; only the trailing status is cut off.
            if (s2.endsWith("9000698500")) {
                // 9000698500 is five bytes, so ten hex characters are removed; 900000 removes six
                // and 9000 removes four.
                out2 = HexUtils.hexToBytes(s2.substring(0, s2.length() - 10));
            } else if (s2.endsWith("900000")) {
                out2 = HexUtils.hexToBytes(s2.substring(0, s2.length() - 6));
            } else if (s2.endsWith("9000")) {
                out2 = HexUtils.hexToBytes(s2.substring(0, s2.length() - 4));
            } else {
                return -13012;
            }
            // The card's reply, as Base64, becomes the text placed before ';' in readCardData's
            // payload.
            String inCmd = Base64.encodeToString(out2, android.util.Base64.NO_WRAP);
            return readCipherData(inCmd);
        } else {
            return -33001;
        }
    }

    /**
     * Returns the idcarrier of the first carrier in the engine's status list whose application
     * request code is obtained and whose TeIDInfo is present. Returns an empty string when the
     * list call fails or no carrier qualifies; startAuthThread turns that into -99012.
     */
    public final String findIdCarrier() {
        String idcarrier = "";

        final TeIDAuthEngine eidAuthEngine = TeIDAuthEngine.eID_GetInstance(SdkConfig.appContext);
        final ReqParams reqParams = new ReqParams();
        TeIDStatusList tStatusList = new TeIDStatusList();

        long ret = eidAuthEngine.eID_GeteIDStatusList(reqParams, tStatusList);

        if(TeIDResultCode.RC_00.getIndex() != ret){
            String msg = eidAuthEngine.eID_GetLastError();
            AppLog.log("eID状况列表为空：" + msg, AppLog.TAG_MAIN);
            return "";

        }else{
            AppLog.log("eID状况列表如下：\n\n", AppLog.TAG_MAIN);
            int idx = 1;
            // Carriers are tried in list order; a failed request-code call or a missing TeIDInfo
            // only logs and moves on to the next one.
            for(TeIDStatus status:tStatusList.statusList){
                AppLog.log("eID载体 " + idx++ + " ---->\n\n", AppLog.TAG_MAIN);
                String issuer = status.getIssuer();
                String issuerTip = ReqIdBuilder.buildCommand("eID载体设备/厂商标识：", issuer, "\n\n");
                AppLog.log(issuerTip, AppLog.TAG_MAIN);
                TeIDType eIdType = status.geteIDType();
                String eIDTypeTip =  (null != eIdType ? "eID通信类型：" + eIdType.toString() : "eID通信类型：无") + "\n\n";
                AppLog.log(eIDTypeTip, AppLog.TAG_MAIN);

                TeIDAbilitiesTag eIDAbilitiesTag = status.geteIDAbilitiesTag();
                if(null != eIDAbilitiesTag){
                    AppLog.log("eID能力标识：" + eIDAbilitiesTag.getMeaning() + "(" + eIDAbilitiesTag.toString() + " | 0x" + Long.toHexString(eIDAbilitiesTag.getIndex()) + ")" +  eIdType + "\n\n", AppLog.TAG_MAIN);
                }else{
                    AppLog.log("eID能力标识：无" + "\n\n", AppLog.TAG_MAIN);
                }

                StringResult stringResult = new StringResult();
                // Only this call's result code is checked before the carrier info is read.
                long ret2 = eidAuthEngine.eID_GeteIDAppReqCode(status, stringResult);
                if(TeIDResultCode.RC_00.getIndex() == ret2){
                    TeIDInfo info= status.geteIDInfo();
                    if(null ==info){
                        AppLog.log("eID载体相关信息：无：\n\n", AppLog.TAG_MAIN);
                    }else{
                        AppLog.log("eID载体相关信息：" + info.toJSONString() +"\n\n", AppLog.TAG_MAIN);
                        return info.getIdcarrier();
                    }
                }else{
                    String msg = eidAuthEngine.eID_GetLastError();
                    String errTip =  "eID应用请求码获取失败：" + msg + "\n\n";
                    AppLog.log(errTip, AppLog.TAG_MAIN);
                }
            }
        }
        return idcarrier;
    }

    /**
     * Returns the session stored by the last authenticated readCardData, or null when none has
     * been stored.
     */
    public CardSession getCardSession() {
        CardSession session = cardSession;
        if (session != null) {
            return session;
        }
        return null;
    }

    /**
     * Selects file 4001, reads its 2-byte length, then passes that length and the given text to
     * readCardData. Any exception, including one thrown inside readCardData, is logged and
     * reported as -13012.
     */
    public final int readCipherData(String idcarrier) {
        try {
            // select file cmd
            byte[] apduCmd = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x40, 0x01};
            byte[] out = EIDReadCardJNI.getInstance().apduFun(apduCmd, true);
            AppLog.log("CipherData返回   " + HexUtils.bytesToHex(out), AppLog.TAG_MAIN);
            if (!isStatusOk(out)) {
                return -13012;
            }
            // length cmd
            byte[] apduCmd1 = {0x00, (byte) 0xB0, 0x00, 0x00, 0x02};
            byte[] out1 = EIDReadCardJNI.getInstance().apduFun(apduCmd1, true);
            AppLog.log("CipherData数据返回   " + HexUtils.bytesToHex(out1), AppLog.TAG_MAIN);
            if (!isStatusOk(out1)) {
                return -13012;
            }
            // The first two reply bytes form a big-endian length: 01 2C gives the hex text 012C,
            // so mlen is 300.
            byte[] lengtha = new byte[2];
            System.arraycopy(out1, 0, lengtha, 0, 2);
            int mlen = Integer.parseInt(HexUtils.bytesToHex(lengtha), 16);
            AppLog.log("  输出 去90  datalenth= " + mlen, AppLog.TAG_MAIN);
            // read data cmd
            return readCardData(mlen, idcarrier);
        } catch (Exception e) {
            AppLog.log(e);
        }
        return -13012;
    }


    /**
     * Sends the sign request through BusyDataProcessor and, only when it returns 0, runs four card
     * commands in order: select the application by name, select file 4000, read 8 bytes at offset
     * 8, and get a 16-byte challenge. A nonzero sign result is returned unchanged; a failed card
     * reply or an exception gives -13012.
     */
    public int verifyEcCard(String appId, String reqId, String seid, long timestampLong) {
        try {
            AppLog.log(" ------------------------  电子 证照 start ------------------------- ", AppLog.TAG_FLOW);

            int responseCode = BusyDataProcessor.getInstance().sendSignCommand(appId, reqId, seid, timestampLong);
            if (responseCode == 0) {

                // select
                byte[] commandsg1 = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x45, 0x49, 0x44};
                // select  总操作文件
                byte[] commandsg2 = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x40, 0x00};
                // read   8 字节    C_IDCC
                byte[] commandsg3 = {0x00, (byte) 0xB0, 0x00, 0x08, 0x08};
                // get challenge   16 字节  随机数
                byte[] commandsg4 = {0x00, (byte) 0x84, 0x00, 0x00, 0x10};
                byte[] out1 = EIDReadCardJNI.getInstance().apduFun(commandsg1, true);
                // Only this first reply is also checked for a length above 4.
                if (out1.length > 4 && isStatusOk(out1)) {
                    AppLog.log("   apdu   return       " + HexUtils.bytesToHex(out1) + "  out.length " + out1.length
                            + " out.length-1=" + out1[(out1.length - 2)] + " out.length=" + out1[(out1.length - 2)]
                            + " out.length-3=" + out1[(out1.length - 3)], AppLog.TAG_MAIN);
                    byte[] out2 = EIDReadCardJNI.getInstance().apduFun(commandsg2, true);
                    AppLog.log("      apdu1   return      " + HexUtils.bytesToHex(out2), AppLog.TAG_MAIN);
                    if (isStatusOk(out2)) {
                        byte[] out3 = EIDReadCardJNI.getInstance().apduFun(commandsg3, true);
                        AppLog.log("      apdu2   return      " + HexUtils.bytesToHex(out3), AppLog.TAG_MAIN);
                        if (!isStatusOk(out3)) {
                            AppLog.log("readEC错误1", AppLog.TAG_MAIN);
                            return -13012;
                        }
                        byte[] out3a = new byte[8];
                        // Only the first 8 bytes are kept, which drops the status; the identifier
                        // is sent as Base64 while the 16 challenge bytes are sent as hex.
                        System.arraycopy(out3, 0, out3a, 0, 8);
                        String stridcc = Base64.encodeToString(out3a, Base64.NO_WRAP);
                        AppLog.log("    idcc    " + stridcc, AppLog.TAG_MAIN);
                        byte[] out4 = EIDReadCardJNI.getInstance().apduFun(commandsg4, true);
                        AppLog.log("      apdu3   return      " + HexUtils.bytesToHex(out4), AppLog.TAG_MAIN);
                        if (!isStatusOk(out4)) {
                            AppLog.log("readEC错误", AppLog.TAG_MAIN);
                            return -13012;
                        }
                        byte[] out5a = new byte[16];
                        System.arraycopy(out4, 0, out5a, 0, 16);
                        String strrandom = HexUtils.bytesToHex(out5a);
                        AppLog.log("    random    " + strrandom, AppLog.TAG_MAIN);
                        // The text idcc;random is sent as the bytes of its hex form through
                        // ApduSender, and the hex reply is turned back into text.
                        String output = stridcc + ";" + strrandom;
                        byte[] outpj = HexUtils.hexToBytes(HexUtils.textToHex(output));
                        ApduSender sender = ApduSender.getInstance();
                        String resultStr = sender.sendCommand(outpj);
                        AppLog.log("   result        " + resultStr, AppLog.TAG_MAIN);
                        resultStr = HexUtils.hexToText(resultStr);
                        AppLog.log("   resultStr        " + resultStr, AppLog.TAG_MAIN);
                        // A reply longer than 10 characters is taken as the command pair for
                        // processCommandPair; a shorter one is parsed as a code.
                        if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 10) {
                            return processCommandPair(resultStr);
                        }
                        AppLog.log(" 错误码  resultStr  2 " + resultStr, AppLog.TAG_MAIN);
                        if (resultStr.equals("22003")) {
                            resultStr = "-" + resultStr;
                        } else if (resultStr.equals("20002")) {
                            resultStr = "-" + resultStr;
                        }
                        AppLog.log(" 错误码  resultStr  2 " + resultStr, AppLog.TAG_MAIN);
                        // A short reply that is not a number throws here and is caught below as
                        // -13012.
                        return Integer.parseInt(resultStr.replaceAll("F", "-"));
                    }
                    AppLog.log("readEC错误2", AppLog.TAG_MAIN);
                    return -13012;
                }
                AppLog.log("readEC错误3", AppLog.TAG_MAIN);
                return -13012;
            }

            AppLog.log("readEC错误4:" + responseCode, AppLog.TAG_MAIN);
            return responseCode;
        } catch (Exception e) {
            AppLog.log(e);
        }
        return -13012;
    }

    /**
     * Sends the verify request and, only on 0, encrypts idcarrier's hex with encryptJNI (mode 1,
     * key index SdkConfig.keyIndex) and sends it through eidSendOUT. Two fixed raw replies map
     * straight to -20002 and -22003. Any other reply is decrypted with SM4DecryptJNI and read as
     * text, giving 999 for the success string or a parsed code. An empty reply, an empty result or
     * any exception gives -99012.
     */
    public int fetchAppeidCode(String appId, String idcarrier, String reqId, String seid, long timestampLong) {
        try {
            AppLog.log(" ------------------------  获取appeidcode start ------------------------- ", AppLog.TAG_FLOW);
            int responseCode = BusyDataProcessor.getInstance().sendVerifyCommand(appId, reqId, seid, timestampLong);
            if (responseCode != 0) {
                return responseCode;
            }
            String binaryIdcarrier = EIDReadCardJNI.getInstance().encryptJNI(HexUtils.textToHex(idcarrier), 1, SdkConfig.keyIndex);
            String resultString = EIDReadCardJNI.getInstance().eidSendOUT(HexUtils.hexToBytes(binaryIdcarrier));
            if (TextUtils.isEmpty(resultString)) {
                return -99012;
            }
            // These comparisons run on the raw reply, so a reply matching either one never reaches
            // SM4DecryptJNI.
            if (resultString.equals("3230303032")) {
                return -20002;
            }

            if (resultString.equals("3232303033")) {
                return -22003;
            }

            byte[] day = EIDReadCardJNI.getInstance().SM4DecryptJNI(resultString, 0);
            resultString = HexUtils.bytesToHex(day);

            resultString = HexUtils.hexToText(resultString);

            AppLog.log("  resultStr   " + resultString, AppLog.TAG_FLOW);

            if (!TextUtils.isEmpty(resultString) && resultString.equals("ffffff000c8600900021fefe")) {
                return 999;
            }

            if (resultString.equals("22003")) {
                resultString = "-" + resultString;
            } else if (resultString.equals("20002")) {
                resultString = "-" + resultString;
            }

            AppLog.log(" 错误码  resultStr  datas2 " + resultString, AppLog.TAG_FLOW);
            // After F becomes '-', the text must parse as an int; text that is not a number
            // throws, and the catch returns -99012.
            if (TextUtils.isEmpty(resultString) || TextUtils.isEmpty(resultString.replaceAll("F", "-"))) {
                AppLog.log("getAppeidCode:返回为空" + resultString, AppLog.TAG_FLOW);
                return -99012;
            } else {
                return Integer.parseInt(resultString.replaceAll("F", "-"));
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
        return -99012;
    }

    /**
     * Runs the appeid flow on a new thread, so the engine query and network calls stay off the
     * calling thread. Each early exit calls onFailed with its own code.
     */
    public void startAuthThread() {

        AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~获取appeidcode~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ip:" + SdkConfig.serverHost, AppLog.TAG_FLOW);

        final Thread authThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String idcarrier = findIdCarrier();
                AppLog.log(LogHelper.LogFormatter.format("appeid", idcarrier), AppLog.TAG_MAIN);
                if (TextUtils.isEmpty(idcarrier)) {
                    onFailed(-99012);
                    return;
                }

                // connect must return 0 before any request is made; a nonzero value is passed to
                // onFailed unchanged.
                int state = ApduSender.getInstance().connect();
                if (state != 0) {
                    onFailed(state);
                    return;
                }

                AppLog.log(f_2.f(state, "tcp连接状态:"), AppLog.TAG_FLOW);
                long timestamp = System.currentTimeMillis();

                // A fresh reqId is stored in SdkConfig on every run; an empty one stops the flow
                // with -13002.
                SdkConfig.reqId = DeviceInfo.generateId();

                if (TextUtils.isEmpty(SdkConfig.reqId)) {
                    onFailed(-13002);
                    return;
                }
                EidlinkResult result = new EidlinkResult(SdkConfig.reqId);

                // repeatLowerFab is given how many characters cacheDir falls short of 32, and its
                // result is appended; the combined string is passed as seid.
                String index = HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
                String cacheDir = SdkConfig.cacheDir + index;


                int resultCode = fetchAppeidCode(SdkConfig.appId, idcarrier, SdkConfig.reqId, cacheDir, timestamp);
                AppLog.log(f_2.f(resultCode, "  while 2 flag  "), AppLog.TAG_MAIN);

                // Any positive code counts as success, 999 included; zero and negative codes go to
                // onFailed.
                if (resultCode > 0) {
                    AppLog.log(f_2.f(resultCode, "getAppeidCode success"), AppLog.TAG_FLOW);
                    onSuccess(result);
                } else {
                    AppLog.log(f_2.f(resultCode, "getAppeidCode failed"), AppLog.TAG_FLOW);
                    onFailed(resultCode);
                }
            }
        });
        authThread.start();
    }


    /**
     * Resets the per-read SdkConfig values, then connects the tag and starts EcReadStarter only if
     * NfcCardReader.isoDep is still null. A failed connect reports its code, and an exception
     * reports -93003. When isoDep is already set, the call only resets the SdkConfig values and
     * reports nothing; synchronized makes overlapping calls on the instance run one at a time.
     */
    @SuppressLint("MissingPermission")
    public synchronized void readEcCard(Tag tag) {
        AppLog.log("读取ECCard", AppLog.TAG_FLOW);
        SdkConfig.appVersion=null;
        SdkConfig.autoReconnect=true;
        SdkConfig.pinVerified =false;
        SdkConfig.failedSendCount=0;
        SdkConfig.readProgress=2;

        try {
            if (NfcCardReader.isoDep == null) {
                int code=NfcCardReader.getInstance().connectCard(CardType.NFC_ISO_DEP, tag);
                if(code==0){
                    // lastTimestamp records when the connection succeeded, just before the read is
                    // started.
                    SdkConfig.lastTimestamp=System.currentTimeMillis();
                    AppLog.log("NfcReadECCard--mlen:"+SdkConfig.bufferSize+"   mip "+SdkConfig.serverHost, AppLog.TAG_MAIN);
                    EcReadStarter.getInstance().start();
                }else {
                    onFailed(code);
                }
            }
        } catch (Exception e) {
            onFailed(-93003);
            AppLog.log(e);
        }
    }

    /**
     * True when the card's reply ends with the status word 90 00, or with 90 00 and the one
     * trailing 00 byte that some readers add.
     */
    static boolean isStatusOk(byte[] out) {
        // A null reply counts as length 0 and fails both checks.
        int n = out == null ? 0 : out.length;
        // The three-byte form needs its own test because in 90 00 00 the last two bytes are 00 00,
        // which the two-byte test below rejects.
        if (n >= 3 && out[n - 3] == (byte) 0x90 && out[n - 2] == 0 && out[n - 1] == 0) {
            return true;
        }
        return n >= 2 && out[n - 2] == (byte) 0x90 && out[n - 1] == 0;
    }

    /**
     * The lock is taken only while instance is still null, and the second test inside it stops two
     * threads from each creating an instance.
     */
    public static EidCardReader getInstance() {
        if (instance == null) {
            synchronized (EidCardReader.class) {
                if (instance == null) {
                    instance = new EidCardReader();
                }
            }
        }
        return instance;
    }
}
