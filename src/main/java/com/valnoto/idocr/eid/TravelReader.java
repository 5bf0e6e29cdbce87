/*
 * Drives a passport chip read and the delivery of its data. A task validates the inputs and calls
 * readPassport, which opens a jmrtd PassportService over either NFC IsoDep or the callback
 * channel, performs BAC and hands off to readDataGroups. That method walks the groups the SOD
 * lists and collects each as Base64 into a payload JSON plus a presence map; sendReadResult then
 * adds the SOD and the request id. In APDU mode sendPayloadChunks encrypts and sends the payload
 * in 2000-character hex pieces, while in HTTP mode submitBusinessData posts it with the
 * first-record token and decodes the server's identity result. Outcomes are reported through
 * onSuccess, onTravelSuccess or onFailed.
 */
package com.valnoto.idocr.eid;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.text.TextUtils;
import android.util.Base64;

import com.valnoto.idocr.sdk.bean.BusinessDataBean;
import com.valnoto.idocr.sdk.bean.BusinessDataRequest;
import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.idocr.sdk.bean.TravelFirstRequest;
import com.valnoto.idocr.sdk.bean.TravelIdentityBean;
import com.valnoto.idocr.sdk.listener.EidLinkReadCardCallBack;
import com.valnoto.idocr.sdk.listener.OnHttpTravelListener;
import com.valnoto.idocr.sdk.listener.OnTravelFirstListener;
import com.valnoto.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.SODFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one passport chip over NFC or through a read-card callback, then sends the data groups on
 * either over APDU (when travelOverHttp is false) or by HTTP (when it is true). The state is held in
 * statics and in one shared instance, so only one read should run at a time.
 */
public class TravelReader extends EidResultReporter {
    /**
     * getInstance creates this lazily with double-checked locking, and volatile makes the finished
     * object visible to threads that skip the lock.
     */
    public static volatile TravelReader instance = null;

    public static TravelReader getInstance() {
        if (instance == null) {
            synchronized (TravelReader.class) {
                if (instance == null) {
                    instance = new TravelReader();
                }
            }
        }
        return instance;
    }

    /**
     * The first-record listeners set this before the chip read, and submitBusinessData checks it,
     * needing it non-null with result "00".
     */
    public TravelFirstRequest firstRequest;
    /**
     * requestFirstRecord makes this suffix from cacheDir padded by HexUtils.repeatLowerFab, and
     * submitBusinessData reuses it in reqID.
     */
    public String nonce;
    /**
     * readPassport opens this anew for each read; readDataGroups, collectDataGroup, sendReadResult
     * and activeAuthenticate then use it.
     */
    public static PassportService passportService;
    /**
     * Each dgNData holds the Base64 text of that data group as returned by readDataGroup; an empty
     * string means the group was not read or not readable.
     */
    public static String dg1Data = "";
    public static String dg2Data = "";
    public static String dg3Data = "";
    public static String dg4Data = "";
    public static String dg5Data = "";
    public static String dg6Data = "";
    public static String dg7Data = "";
    public static String dg8Data = "";
    public static String dg9Data = "";
    public static String dg10Data = "";
    public static String dg11Data = "";
    public static String dg12Data = "";
    public static String dg13Data = "";
    public static String dg14Data = "";
    public static String dg15Data = "";
    public static String dg16Data = "";
    /**
     * This holds the whole SOD file as Base64, read in sendReadResult after the data groups.
     */
    public static String sodData = "";

    /**
     * When true, readPassport wraps NfcCardReader.isoDep; when false, it uses an
     * EidLinkCardChannel over SdkConfig.readCardCallback. startNfcRead sets it true and
     * ReadCardTask sets it false.
     */
    public static boolean nfcMode = true;
    /**
     * When false, readDataGroups skips DG2 and runs active authentication after DG1 instead of
     * after DG2.
     */
    public static boolean readPortrait = false;//读取人像权限
    /**
     * Hex digest of idNum, birthDate and expiryDate joined, set by both tasks. It is sent with the
     * indexed command and with the first-data request.
     */
    public static String sessionHash;
    /**
     * Hex of the payload JSON. submitBusinessData rebuilds it once reqID is in place and then
     * encrypts it for upload.
     */
    public String encodedPayload;


    /**
     * Sends the payload to the card side in encrypted pieces. It returns 999 when every piece was
     * accepted, a non-zero code from connect or sendIndexedCommand, a short code from encryption,
     * a parsed reply code, or -1 on any exception. sendReadResult treats only a positive value as
     * success.
     */
    public final int sendPayloadChunks(String rawPayload, JSONObject applet) throws UnsupportedEncodingException {
        String str1;
        String str = rawPayload;
        AppLog.log(" tcpConn 16进制原串  length  " + str.length(), AppLog.DEBUG);
        str = HexUtils.textToHex(str);

        // num counts the whole 2000-character blocks of the hex text, and num+1 pieces go out, the
        // last taking the rest. 4500 hex characters give num 2 and pieces of 2000, 2000 and 500,
        // while exactly 4000 gives a last piece that is empty.
        int num = str.length() / 2000;
        AppLog.log(" tcpConn 16进制原串  hex length  " + str.length(), AppLog.DEBUG);
        AppLog.log(" tcpConn length    " + str.length() + "   num  " + num, AppLog.DEBUG);
        try {
            int result = ApduSender.getInstance().connect();
            if (result != 0) {
                return result;
            }
            String tempStrs = SdkConfig.cacheDir + HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
            // The indexed command opens the exchange with the request id, a timestamp, num and
            // sessionHash. A non-zero result ends the send before any piece goes out.
            int result2 = BusyDataProcessor.getInstance().sendIndexedCommand(SdkConfig.appId, SdkConfig.reqId, tempStrs, System.currentTimeMillis(), num, sessionHash);
            if (result2 != 0) {
                return result2;
            }
            String tempStrs1 = SdkConfig.cacheDir + HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
            // reqID joins appId, reqId and the padded suffix. It goes into the JSON before the
            // JSON is hex-encoded again, so the pieces carry it.
            applet.put("reqID", SdkConfig.appId + SdkConfig.reqId + tempStrs1);
            str = HexUtils.textToHex(applet.toString());
            String tcpStrs = "";
            int i = 0;
            while (i < num + 1) {
                if (i == num) {
                    tcpStrs = str.substring(i * 2000);
                } else {
                    tcpStrs = str.substring(i * 2000, (i + 1) * 2000);
                }
                AppLog.log("  tcpConn   encryptStr 原文 length :" + tcpStrs.length(), AppLog.DEBUG);
                str1 = EIDReadCardJNI.getInstance().encryptJNI(tcpStrs, 1, SdkConfig.keyIndex);
                // encryptJNI returns ciphertext hex, or a string shorter than 10 characters that
                // is an error code and is returned parsed.
                if (str1.length() < 10) {
                    return Integer.parseInt(str1);
                }
                AppLog.log(" tcpConn encryptStr " + i + " 输入 " + str1, AppLog.DEBUG);
                String resultstr = ApduSender.getInstance().send(HexUtils.hexToBytes(str1));
                AppLog.log(" tcpConn encryptStr 输出  " + resultstr, AppLog.DEBUG);
                // Any reply other than "000000" ends the loop. "22003" and "20002" gain a leading
                // minus, and every F becomes a minus, e.g. "F1234" gives -1234. A non-numeric
                // reply throws into the catch, which returns -1.
                if (!"000000".equals(resultstr)) {
                    if (resultstr.equals("22003") || resultstr.equals("20002")) {
                        resultstr = "-" + resultstr;
                    }
                    AppLog.log(" 错误码  resultStr  datas1 " + resultstr, AppLog.DEBUG);
                    return Integer.parseInt(resultstr.replaceAll("F", "-"));
                }
                i++;
            }
            int reCode = result2;
            AppLog.log(" 循环完成    reCode   " + reCode, AppLog.DEBUG);
            // tokenValue takes the request id only once every piece was accepted, and
            // sendReadResult reports it through onSuccess.
            SdkConfig.tokenValue = SdkConfig.reqId;
            return 999;
        } catch (Exception e2) {
            AppLog.logError(e2);
            return -1;
        }
    }

    /**
     * Reports the failure to the caller first, then tries to tell the card side. After a fresh
     * connect it repeats the indexed command with num 0 and, when that gives 0, sends the code
     * through sendTcpResult. If sendIndexedCommand throws, a3 keeps its 0 and the code is still
     * sent. No exception leaves this method.
     */
    public final void onTcpSendError(int i) {
        try {
            AppLog.log("ExceptionTCP发送错误码", AppLog.DEBUG);
            onFailed(i);
            if (ApduSender.getInstance().connect() == 0) {
                String str2 = SdkConfig.cacheDir + HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
                int a3 = 0;
                try {
                    a3 = BusyDataProcessor.getInstance().sendIndexedCommand(SdkConfig.appId, SdkConfig.reqId, str2, System.currentTimeMillis(), 0, sessionHash);
                } catch (Exception e) {
                }
                if (a3 == 0) {
                    AppLog.log("result" + ApduSender.getInstance().sendTcpResult(i, "1"), AppLog.DEBUG);
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * This and the other static helpers (startPassportRead, checkInputsFor, requestFirstRecordFor,
     * failWith) only forward to the given reader's instance members, which lets the task and
     * listener classes reach them.
     */
    public static TravelFirstRequest setFirstRequest(TravelReader reader, TravelFirstRequest firstRequest) {
        reader.firstRequest = firstRequest;
        return firstRequest;
    }

    public static void startPassportRead(TravelReader reader, String str, String str2, String str3) {
        reader.readPassport(str, str2, str3);
    }

    /**
     * Turns a card exception into an SDK error code by its status word. An exception without one
     * (a lost link) gives -93001. The hex prefix "02" gives -93006, "6986" gives -93005, and
     * anything else gives -1.
     */
    public final int mapNfcError(CardServiceException nfcErr) {
        int sw = nfcErr.getSW();
        if (sw == CardServiceException.SW_NONE) {
            return -93001;
        }
        // Only the low 16 bits are kept, written as two bytes in hex, e.g. 0x6986 gives "6986" and
        // 0x0282 gives "0282". The prefix tests therefore look at the first status byte.
        String hexStr = HexUtils.bytesToHex(new byte[]{(byte) (sw >> 8), (byte) sw});
        if (hexStr.startsWith("02")) {
            return -93006;
        }
        if (hexStr.startsWith("6986")) {
            return -93005;
        }

        return -1;
    }

    /**
     * Opens the chip, selects the applet and runs BAC with the three MRZ fields as document
     * number, birth date and expiry date, then hands over to readDataGroups. A
     * CardServiceException is mapped through mapNfcError, and any other exception keeps -93001.
     */
    public final void readPassport(String str, String str2, String str3) {
        // Stays at -93001 for exceptions that are not CardServiceException.
        int i = -93001;
        try {
            AppLog.log(nfcMode ? "travel_nfc模式" : "travel_回调模式", AppLog.INFO);
            // In callback mode the card is reached through SdkConfig.readCardCallback, which
            // ReadCardTask stores before the read.
            CardService service = nfcMode ? CardService.getInstance(NfcCardReader.isoDep) : new EidLinkCardChannel(SdkConfig.readCardCallback);
            passportService = new PassportService(service, 256, 239, true, false);
            // Open, applet selection and BAC must run in this order; the data-group files can be
            // read only after them.
            passportService.open();
            passportService.sendSelectApplet(false);
            passportService.doBAC(new BACKey(str, str2, str3));
            // readDataGroups catches and reports its own errors, so nothing from it reaches the
            // handlers below.
            readDataGroups();
            return;
        } catch (CardServiceException em) {
            try {
                i = mapNfcError(em);
            } catch (Exception e5) {
            }
            if (i == 0) {
                return;
            }
        } catch (Exception e4) {
        }
        // HTTP mode reports through reportHttpError, which also calls onFailed, so the caller
        // hears of each failed read once.
        if (SdkConfig.travelOverHttp) {
            reportHttpError(i);
        } else {
            onFailed(i);
        }
    }


    /**
     * Returns the file as the Base64 text that HexUtils.toBase64String builds. A
     * CardServiceException gives "", so callers see a missing group, while other IOExceptions
     * propagate.
     */
    public final String readDataGroup(PassportService passportService, short fid) throws IOException {
        try {
            InputStream inputStream = passportService.getInputStream(fid);
            String str2 = HexUtils.toBase64String(inputStream);
            if (inputStream != null) {
                inputStream.close();
                return str2;
            }
            return "";
        } catch (CardServiceException em) {
            AppLog.logError(em);
            return "";
        }
    }

    /**
     * Eight bytes from a new SecureRandom, fresh on each call, used as the active-authentication
     * challenge.
     */
    public final byte[] randomBytes() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * Walks the groups listed in the SOD hash map, putting each into sdkList (Base64 under
     * dgN_str) and into cfgJson ("1" or "0"). It adds the active-authentication result when DG15
     * is listed and ends with sendReadResult. It stops early once collectDataGroup has reported an
     * empty DG1 or requested DG2, and it reports errors as readPassport does.
     */
    public final void readDataGroups() {
        int i = -93001;
        int intValue;
        JSONObject sdkList = new JSONObject();
        JSONObject cfgJson = new JSONObject();

        InputStream is;
        try {
            // The SOD's data-group hashes decide which groups are read; a group the SOD does not
            // list is never read.
            SODFile sodFile = new SODFile(is = passportService.getInputStream(PassportService.EF_SOD));
            AppLog.log("  SODFile sodFile  " + sodFile.toString(), AppLog.DEBUG);
            Map<Integer, byte[]> dgHashes = sodFile.getDataGroupHashes();
            Set<Integer> keys = dgHashes.keySet();
            if (keys != null) {
                List<Integer> dgList = new ArrayList<>();
                dgList.addAll(keys);
                Collections.sort(dgList);
                AppLog.log("SODFile sodFile  " + dgList.toString(), AppLog.DEBUG);
                // DG11 and DG15 are moved to the front of the read order
                if (dgList.contains(11)) {
                    for (int intValue2 = 0; intValue2 < dgList.size(); intValue2++) {
                        if (dgList.get(intValue2) == 11) {
                            // remove is given the int index here, so it drops that position rather
                            // than searching for the value 11.
                            dgList.remove(intValue2);
                            break;
                        }
                    }
                    dgList.add(0, 11);
                }
                if (dgList.contains(15)) {
                    for (int intValue2 = 0; intValue2 < dgList.size(); intValue2++) {
                        if (dgList.get(intValue2) == 15) {
                            dgList.remove(intValue2);
                            break;
                        }
                    }
                    // DG15 is moved to the front after DG11, so it ends up first: SOD keys [1, 2,
                    // 11, 14, 15] are read as [15, 11, 1, 2, 14].
                    dgList.add(0, 15);
                }
                AppLog.log("SODFile sodFile  " + dgList.toString(), AppLog.DEBUG);
                for (Integer intValue3 : dgList) {
                    AppLog.log("  SODFile key  " + intValue3 + "  value " + HexUtils.bytesToHex(dgHashes.get(intValue3)), AppLog.DEBUG);
                    // Without readPortrait, DG2 is neither read nor added to the payload.
                    if (intValue3.equals(2) && !readPortrait) {
                        continue;
                    }
                    collectDataGroup(intValue3, sdkList, cfgJson);
                    // An empty DG1 (or requested DG2) has been reported; the read ends there.
                    if ((intValue3 == 1 && TextUtils.isEmpty(dg1Data)) || (intValue3 == 2 && TextUtils.isEmpty(dg2Data))) {
                        return;
                    }
                    boolean contains2 = dgList.contains(15);
                    intValue = intValue3;
                    byte[] signature;
                    // With DG15 listed, active authentication runs once: after DG2 when
                    // readPortrait is set, and after DG1 otherwise, because the test lets through
                    // only group 1 without a portrait or group 2. If readPortrait is set but the
                    // SOD lists no DG2, no check_sign is added.
                    if (contains2) {
                        if ((intValue != 1 || readPortrait)
                                && intValue != 2) {
                            continue;
                        }
                        byte[] challenge = randomBytes();
                        signature = activeAuthenticate(passportService, challenge, null);
                        AppLog.log("  addStr  15 sign   " + signature, AppLog.DEBUG);
                        String bytesToString = HexUtils.bytesToHex(challenge);
                        String bytesToString2 = HexUtils.bytesToHex(signature);
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("challenge", bytesToString);
                        jSONObject.put("signature", bytesToString2);
                        // check_sign holds the challenge and the chip's response, both as hex.
                        sdkList.put("check_sign", jSONObject);
                    }
                }
            }

            AppLog.log(" sod json  all  keys " + sdkList.length(), AppLog.DEBUG);
            // cfgJson reaches SdkConfig only when the walk finishes without an early return.
            SdkConfig.configJson = cfgJson;
            sendReadResult(sdkList);

            if (is != null) {
                is.close();
            }
            return;
        } catch (CardServiceException em) {
            try {
                i = mapNfcError(em);
            } catch (Exception e2) {
            }
            if (i == 0) {
                return;
            }
        } catch (Exception em3) {
        }
        if (SdkConfig.travelOverHttp) {
            reportHttpError(i);
        } else {
            onFailed(i);
        }
    }

    /**
     * onFailed runs first, so the caller hears of the failure even if sendHttpResult throws; every
     * exception here is ignored.
     */
    public final void reportHttpError(int i) {
        try {
            AppLog.log("ExceptionHTTP发送错误码", AppLog.DEBUG);
            onFailed(i);
            ApduSender.getInstance().sendHttpResult(i, "1");
        } catch (Exception e) {
        }
    }

    @SneakyThrows
    public final void collectDataGroup(int intValue, JSONObject sdkList, JSONObject cfgJson) {
        switch (intValue) {
            case 1:
                dg1Data = readDataGroup(passportService, PassportService.EF_DG1);
                sdkList.put("dg1_str", dg1Data);
                if (!TextUtils.isEmpty(dg1Data)) {
                    cfgJson.put("dg1_str", "1");
                } else {
                    cfgJson.put("dg1_str", "0");
                }
                // readDataGroups stops after this report.
                if (TextUtils.isEmpty(dg1Data)) {
                    // In HTTP mode the code also reaches sendHttpResult, through reportHttpError.
                    if (SdkConfig.travelOverHttp) {
                        reportHttpError(-93001);
                        return;
                    } else {
                        onFailed(-93001);
                        return;
                    }
                }
                return;
            case 2:
                // Without readPortrait nothing is read or added for DG2, which matches the skip in
                // readDataGroups.
                if (readPortrait) {
                    dg2Data = readDataGroup(passportService, PassportService.EF_DG2);
                    sdkList.put("dg2_str", dg2Data);
                    if (!TextUtils.isEmpty(dg2Data)) {
                        cfgJson.put("dg2_str", "1");
                    } else {
                        cfgJson.put("dg2_str", "0");
                    }
                    if (TextUtils.isEmpty(dg2Data)) {
                        if (SdkConfig.travelOverHttp) {
                            reportHttpError(-93001);
                            return;
                        } else {
                            onFailed(-93001);
                            return;
                        }
                    }
                }
                return;
            case 3:
                dg3Data = readDataGroup(passportService, PassportService.EF_DG3);
                sdkList.put("dg3_str", dg3Data);
                cfgJson.put("dg3_str", TextUtils.isEmpty(dg3Data) ? "0" : "1");
                return;
            case 4:
                dg4Data = readDataGroup(passportService, PassportService.EF_DG4);
                sdkList.put("dg4_str", dg4Data);
                cfgJson.put("dg4_str", TextUtils.isEmpty(dg4Data) ? "0" : "1");
                return;
            case 5:
                dg5Data = readDataGroup(passportService, PassportService.EF_DG5);
                sdkList.put("dg5_str", dg5Data);
                cfgJson.put("dg5_str", TextUtils.isEmpty(dg5Data) ? "0" : "1");
                return;
            case 6:
                dg6Data = readDataGroup(passportService, PassportService.EF_DG6);
                sdkList.put("dg6_str", dg6Data);
                cfgJson.put("dg6_str", TextUtils.isEmpty(dg6Data) ? "0" : "1");
                return;
            case 7:
                dg7Data = readDataGroup(passportService, PassportService.EF_DG7);
                sdkList.put("dg7_str", dg7Data);
                cfgJson.put("dg7_str", TextUtils.isEmpty(dg7Data) ? "0" : "1");
                return;
            case 8:
                dg8Data = readDataGroup(passportService, PassportService.EF_DG8);
                sdkList.put("dg8_str", dg8Data);
                cfgJson.put("dg8_str", TextUtils.isEmpty(dg8Data) ? "0" : "1");
                return;
            case 9:
                dg9Data = readDataGroup(passportService, PassportService.EF_DG9);
                sdkList.put("dg9_str", dg9Data);
                cfgJson.put("dg9_str", TextUtils.isEmpty(dg9Data) ? "0" : "1");
                return;
            case 10:
                dg10Data = readDataGroup(passportService, PassportService.EF_DG10);
                sdkList.put("dg10_str", dg10Data);
                cfgJson.put("dg10_str", TextUtils.isEmpty(dg10Data) ? "0" : "1");
                return;
            case 11:
                dg11Data = readDataGroup(passportService, PassportService.EF_DG11);
                sdkList.put("dg11_str", dg11Data);
                cfgJson.put("dg11_str", TextUtils.isEmpty(dg11Data) ? "0" : "1");
                return;
            case 12:
                dg12Data = readDataGroup(passportService, PassportService.EF_DG12);
                sdkList.put("dg12_str", dg12Data);
                cfgJson.put("dg12_str", TextUtils.isEmpty(dg12Data) ? "0" : "1");
                return;
            case 13:
                dg13Data = readDataGroup(passportService, PassportService.EF_DG13);
                sdkList.put("dg13_str", dg13Data);
                cfgJson.put("dg13_str", TextUtils.isEmpty(dg13Data) ? "0" : "1");
                return;
            case 14:
                dg14Data = readDataGroup(passportService, PassportService.EF_DG14);
                sdkList.put("dg14_str", dg14Data);
                cfgJson.put("dg14_str", TextUtils.isEmpty(dg14Data) ? "0" : "1");
                return;
            case 15:
                dg15Data = readDataGroup(passportService, PassportService.EF_DG15);
                sdkList.put("dg15_str", dg15Data);
                cfgJson.put("dg15_str", TextUtils.isEmpty(dg15Data) ? "0" : "1");
                return;
            case 16:
                dg16Data = readDataGroup(passportService, PassportService.EF_DG16);
                sdkList.put("dg16_str", dg16Data);
                cfgJson.put("dg16_str", TextUtils.isEmpty(dg16Data) ? "0" : "1");
                return;
            default:
                return;
        }
    }

    /**
     * Returns at once; the result arrives later through the reporter callbacks, on the new thread.
     */
    public final void startReadingAsync(Tag tag, String str, String str2, String str3) {
        new Thread(new NfcReadTask(this, tag, str, str2, str3)).start();
    }

    /**
     * Resets per-read SdkConfig state and selects NFC mode before the task starts; cardAuth
     * becomes the task's expiryDate.
     */
    @SuppressLint("MissingPermission")
    public void startNfcRead(Tag tag, String idNum, String birthDate, String cardAuth, boolean readPortrait) {
        SdkConfig.appVersion = null;
        SdkConfig.autoReconnect = true;
        SdkConfig.pinVerified = false;
        SdkConfig.lastTimestamp = System.currentTimeMillis();
        nfcMode = true;
        TravelReader.readPortrait = readPortrait;
        startReadingAsync(tag, idNum, birthDate, cardAuth);
    }

    public static boolean checkInputsFor(TravelReader reader, String str, String str2, String str3) {
        return reader.checkInputs(str, str2, str3);
    }

    public static void requestFirstRecordFor(TravelReader reader, OnTravelFirstListener onTravelFirstListener) throws UnsupportedEncodingException {
        reader.requestFirstRecord(onTravelFirstListener);
    }


    public void startCallbackRead(EidLinkReadCardCallBack eidLinkReadCardCallBack, String str, String str2, String str3, boolean readPortrait) {
        AppLog.log("readTravel 调用到了 callback" + eidLinkReadCardCallBack, AppLog.INFO);
        new Thread(new ReadCardTask(this, eidLinkReadCardCallBack, str, str2, str3, readPortrait)).start();
    }

    public static void failWith(TravelReader reader, int i) {
        reader.reportHttpError(i);
    }

    /**
     * All three fields must be non-blank. birthDate and expiryDate must be exactly 6 characters
     * and valid dates per InputValidator, and the id at most 20 characters and valid per
     * InputValidator. Blank fields give -13008 and any other failure gives -13009, both reported
     * here before returning false. A null field throws from trim(), which the calling task turns
     * into -93001.
     */
    public final boolean checkInputs(String str, String str2, String str3) {
        if (TextUtils.isEmpty(str.trim()) || TextUtils.isEmpty(str2.trim()) || TextUtils.isEmpty(str3.trim())) {
            onFailed(-13008);
            return false;
        } else if (str2.length() == 6 && str3.length() == 6 && str.length() <= 20 && InputValidator.isValidDate(str2) && InputValidator.isValidDate(str3) && InputValidator.isValidIdNumber(str)) {
            return true;
        } else {
            onFailed(-13009);
            return false;
        }
    }

    /**
     * Sends appId, reqId and a padded suffix joined as the travel id, together with sessionHash,
     * and the listener gets the outcome through the HttpCallback. The suffix is kept in nonce so
     * that submitBusinessData can build the same reqID. A reply with result "00" goes to
     * onReadTravelSuccess. Any other result, including "" when the key is missing, passes
     * result_detail to onTravelFailed, and JSON that won't parse gives "-93001".
     */
    public final void requestFirstRecord(OnTravelFirstListener listener) throws UnsupportedEncodingException {
        nonce = SdkConfig.cacheDir + HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
        String travelId = SdkConfig.appId + SdkConfig.reqId + nonce;
        AppLog.log("travelId:" + travelId, AppLog.DEBUG);
        BusyDataProcessor.getInstance().sendFirstData(travelId, sessionHash, new HttpCallback() {
            @Override
            public void onFailure(String errorMsg) {
                listener.onTravelFailed(errorMsg);
            }

            @Override
            public void onSuccess(String url, String response) {
                AppLog.log("firstData_onSuccess" + response, AppLog.DEBUG);
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    TravelFirstRequest travelFirstRequest = new TravelFirstRequest();
                    travelFirstRequest.setResult(jSONObject.optString("result"));
                    travelFirstRequest.setResult_detail(jSONObject.optString("result_detail"));
                    travelFirstRequest.setToken(jSONObject.optString("token"));
                    if (travelFirstRequest.getResult().equals("00")) {
                        listener.onReadTravelSuccess(travelFirstRequest);
                    } else {
                        listener.onTravelFailed(travelFirstRequest.getResult_detail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTravelFailed("-93001");
                }
            }
        });
    }

    /**
     * 读卡结束，返回数据
     */
    @SneakyThrows
    public final void sendReadResult(JSONObject sdkList) {

        // The SOD is read again here as a whole file for the payload, separately from the SODFile
        // parse in readDataGroups.
        sodData = readDataGroup(passportService, PassportService.EF_SOD);
        sdkList.put("sod_str", sodData);
        sdkList.put("cid", SdkConfig.appId);
        sdkList.put("biz_time", System.currentTimeMillis());
        String tempStrs1 = SdkConfig.cacheDir + HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
        // reqID uses the same padded suffix as sendPayloadChunks and requestFirstRecord; in HTTP
        // mode submitBusinessData sets it again using nonce.
        sdkList.put("reqID", SdkConfig.appId + SdkConfig.reqId + tempStrs1);

        AppLog.log(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ keys " + sdkList.length(), AppLog.DEBUG);
        final long s = System.currentTimeMillis();
        // In APDU mode the payload goes out in pieces and sendTcpResult receives ret in every
        // case. Only a positive ret, such as 999, leads to onSuccess.
        if (!SdkConfig.travelOverHttp) {
            int ret = sendPayloadChunks(sdkList.toString(), sdkList);
            AppLog.log("旅行证件读取 网络传输总耗时: " + (System.currentTimeMillis() - s) + "ms", AppLog.DEBUG);
            AppLog.log("~~~~~~~~~~~~~~TCP发送成功~~~~~~~~~~ " + ret + "   treqID  " + SdkConfig.tokenValue, AppLog.DEBUG);
            AppLog.log("result:" + ApduSender.getInstance().sendTcpResult(ret, "1"), AppLog.DEBUG);
            if (ret > 0) {
                AppLog.log("---------------读卡成功------------------", AppLog.INFO);
                onSuccess(new EidlinkResult(SdkConfig.tokenValue));
            } else {
                AppLog.log("---------------读卡失败------------------ret=" + ret, AppLog.INFO);
                // onTcpSendError reports ret to the caller and passes it to the card side again.
                onTcpSendError(ret);
            }
        } else {
            // In HTTP mode, success tells sendHttpResult 999 and reports SdkConfig.reqId, which
            // submitBusinessData may have replaced, together with the identity bean when one was
            // decoded.
            submitBusinessData(sdkList, new OnHttpTravelListener() {
                @Override
                public void onReadTravelSuccess(TravelIdentityBean et) {
                    AppLog.log("旅行证件读取 网络传输总耗时: " + (System.currentTimeMillis() - s) + "ms", AppLog.DEBUG);
                    ApduSender.getInstance().sendHttpResult(999, "1");
                    AppLog.log("---------------读卡成功------------------", AppLog.INFO);
                    AppLog.log(" businessData_reqid:" + SdkConfig.reqId, AppLog.DEBUG);
                    if (null != et) {
                        TravelReader.this.onTravelSuccess(new EidlinkResult(SdkConfig.reqId, et));
                    } else {
                        TravelReader.this.onTravelSuccess(new EidlinkResult(SdkConfig.reqId));
                    }
                }

                @Override
                public void onTravelFailed(String errorCode) {
                    AppLog.log("---------------读卡失败------------------ret=" + errorCode, AppLog.INFO);
                    try {
                        // 处理负号
                        if (errorCode.startsWith("F")) {
                            errorCode = errorCode.replace("F", "-");
                        } else if (errorCode.startsWith("f")) {
                            errorCode = errorCode.replace("f", "-");
                        }
                        // failWith goes through reportHttpError, so the code reaches both onFailed
                        // and sendHttpResult, e.g. "F93005" becomes -93005.
                        failWith(TravelReader.this, Integer.parseInt(errorCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        failWith(TravelReader.this, -93001);
                    }
                }
            });
        }
    }

    /**
     * 证件服务用户计划内格式读卡提交业务数据
     */
    public final void submitBusinessData(JSONObject sdkList, OnHttpTravelListener listener) throws UnsupportedEncodingException {
        // This first encodes the plain payload; it is rebuilt below once reqID holds nonce.
        encodedPayload = HexUtils.textToHex(sdkList.toString());
        if (firstRequest == null) {
            listener.onTravelFailed("-93001");
            return;
        }
        //首条数据返回成功
        if (firstRequest.getResult().equals("00")) {
            String detail = firstRequest.getResult_detail();
            String token = firstRequest.getToken();
            // The token is saved in DidStore and is also sent with the business data.
            DidStore.put(SdkConfig.appContext, DidStore.KEY_TOKEN, firstRequest.getToken());
            if (!TextUtils.isEmpty(detail) && detail.startsWith("000000")) {
                BusyDataProcessor.getInstance().handleBusinessResult(detail);
                try {
                    AppLog.log(" businessData_reqid:" + SdkConfig.appId + SdkConfig.reqId + nonce, AppLog.DEBUG);
                    // If setting reqID or re-encoding fails, the exception is ignored and the
                    // earlier encodedPayload is encrypted instead.
                    sdkList.put("reqID", SdkConfig.appId + SdkConfig.reqId + nonce);
                    encodedPayload = HexUtils.textToHex(sdkList.toString());
                } catch (Exception e) {
                }
                // Encrypted with the same arguments as in sendPayloadChunks; the output is sent
                // unchanged as business_data.
                String encryptStr = EIDReadCardJNI.getInstance().encryptJNI(encodedPayload, 1, SdkConfig.keyIndex);
                AppLog.log("encryptStr  " + encryptStr, AppLog.DEBUG);
                AppLog.log("encryptStr  length  " + encryptStr.length(), AppLog.DEBUG);
                BusinessDataBean businessData = new BusinessDataBean();
                businessData.setBusiness_data(encryptStr);
                // Here biz_time is the current time formatted by TimeFormatter, whereas the
                // payload's own biz_time is plain milliseconds.
                businessData.setBiz_time(TimeFormatter.format(System.currentTimeMillis()));
                businessData.setFlag("01");
                businessData.setToken(token);
                businessData.setVersion("");
                AppLog.log("businessData  data  " + businessData.toString(), AppLog.DEBUG);
                // BusinessDataClient.submit delivers the reply to this HttpCallback, and a
                // transport failure passes its message straight to the listener.
                BusinessDataClient.submit(businessData, new HttpCallback() {
                    @Override
                    public void onFailure(String errorMsg) {
                        listener.onTravelFailed(errorMsg);
                    }

                    @Override
                    public void onSuccess(String url, String response) {
                        AppLog.log(" businessData_onSuccess length:" + (response == null ? 0 : response.length()), AppLog.DEBUG);
                        TravelIdentityBean travelIdentityBean = null;
                        BusinessDataRequest businessDataRequest = null;
                        try {
                            JSONObject jSONObject2 = new JSONObject(response);
                            businessDataRequest = new BusinessDataRequest();
                            businessDataRequest.setResult(jSONObject2.optString("result"));
                            businessDataRequest.setResult_detail(jSONObject2.optString("result_detail"));
                            businessDataRequest.setReqid(jSONObject2.optString("reqid"));
                            // picture1, picture2 and resultInfo are set only when present and
                            // non-empty, so otherwise their getters keep the bean's defaults.
                            if (!TextUtils.isEmpty(jSONObject2.optString("picture1"))) {
                                businessDataRequest.setPicture1(jSONObject2.optString("picture1"));
                            }
                            if (!TextUtils.isEmpty(jSONObject2.optString("picture2"))) {
                                businessDataRequest.setPicture2(jSONObject2.optString("picture2"));
                            }
                            if (!TextUtils.isEmpty(jSONObject2.optString("resultInfo"))) {
                                businessDataRequest.setResultInfo(jSONObject2.optString("resultInfo"));
                            }
                        } catch (JSONException e2) {
                            listener.onTravelFailed("-93001");
                            return;
                        }
                        AppLog.log(" businessData_data:" + businessDataRequest, AppLog.DEBUG);
                        //读卡数据返回成功
                        if (businessDataRequest.getResult().equals("00")) {
                            // A result of "00" means the data was accepted. The reqid and
                            // resultInfo arrive encrypted and are decoded through SM4DecryptJNI
                            // into hex and then text, and picture1 likewise into raw bytes.
                            byte[] decrypt_SM4_reqid = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessDataRequest.getReqid(), 0);//解密返回的数据
                            try {
                                String reqid = HexUtils.hexToText(HexUtils.bytesToHex(decrypt_SM4_reqid));
                                if (SdkConfig.vibrateOnRead) {
                                    if (!TextUtils.isEmpty(reqid) && reqid.length() > 30) {
                                        // The two-character tag address is cut from a fixed offset
                                        // that depends on the length of appId. It is 25-27
                                        // when appId has 7 characters and 38-40 otherwise. The
                                        // reqid must be longer than 30 characters.
                                        if (SdkConfig.appId.length() == 7) {
                                            SdkConfig.tagAddress = reqid.substring(25, 27);
                                        } else {
                                            SdkConfig.tagAddress = reqid.substring(38, 40);
                                        }
                                        AppLog.log("tag_address" + SdkConfig.tagAddress, AppLog.DEBUG);
                                    }
                                }
                                AppLog.log(" businessData_reqid:" + reqid, AppLog.DEBUG);
                                //返回读卡的数据
                                if (!TextUtils.isEmpty(businessDataRequest.getResultInfo())) {
                                    byte[] decrypt_SM4_reqid2 = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessDataRequest.getResultInfo(), 0);//解密返回的数据
                                    String resultData = HexUtils.hexToText(HexUtils.bytesToHex(decrypt_SM4_reqid2));
                                    AppLog.log(" businessData_resultData length:" + (resultData == null ? 0 : resultData.length()), AppLog.DEBUG);
                                    try {
                                        // If resultData is not JSON, the bean stays null. If only
                                        // checkMRTD is missing, getJSONObject throws after the
                                        // other fields are set, so the bean is kept without
                                        // checkMRTD. Both errors are ignored.
                                        JSONObject jSONObject3 = new JSONObject(resultData);
                                        travelIdentityBean = new TravelIdentityBean();
                                        travelIdentityBean.setClassify(jSONObject3.optString("classify"));
                                        travelIdentityBean.setIdType(jSONObject3.optString("idType"));
                                        travelIdentityBean.setIdnum(jSONObject3.optString("idnum"));
                                        travelIdentityBean.setEnName(jSONObject3.optString("enName"));
                                        travelIdentityBean.setName(jSONObject3.optString("name"));
                                        travelIdentityBean.setSex(jSONObject3.optString("sex"));
                                        travelIdentityBean.setCountryCode(jSONObject3.optString("countryCode"));
                                        travelIdentityBean.setNationality(jSONObject3.optString("Nationality"));
                                        travelIdentityBean.setBirthDate(jSONObject3.optString("birthDate"));
                                        travelIdentityBean.setBeginTime(jSONObject3.optString("beginTime"));
                                        travelIdentityBean.setEndTime(jSONObject3.optString("endTime"));
                                        travelIdentityBean.setSigningOrganization(jSONObject3.optString("signingOrganization"));
                                        travelIdentityBean.setPersonalNumber(jSONObject3.optString("PersonalNumber"));
                                        travelIdentityBean.setAddress(jSONObject3.optString("address"));
                                        travelIdentityBean.setSigningTimes(jSONObject3.optString("signingTimes"));
                                        travelIdentityBean.setOtherIdNum(jSONObject3.optString("otherIdNum"));
                                        travelIdentityBean.setOtherName(jSONObject3.optString("otherName"));
                                        travelIdentityBean.setMachineReadCode(jSONObject3.optString("MachineReadCode"));
                                        travelIdentityBean.setSigningTimes(jSONObject3.optString("signingTimes"));

                                        TravelIdentityBean.CheckMRTDBean checkMRTDBean = new TravelIdentityBean.CheckMRTDBean();
                                        JSONObject checkMRTD = jSONObject3.getJSONObject("checkMRTD");
                                        checkMRTDBean.setResult_issuer(checkMRTD.optString("result_issuer"));
                                        checkMRTDBean.setResult_paper(checkMRTD.optString("result_paper"));
                                        checkMRTDBean.setResult_data(checkMRTD.optString("result_data"));
                                        checkMRTDBean.setResult_chip(checkMRTD.optString("result_chip"));
                                        travelIdentityBean.setCheckMRTD(checkMRTDBean);
                                    } catch (JSONException e3) {
                                    }


                                    //拼接头像
                                    if (!TextUtils.isEmpty(businessDataRequest.getPicture1())) {
                                        // The portrait is the decrypted picture1 as unwrapped
                                        // Base64, followed by picture2 exactly as received.
                                        byte[] decrypt_picture1 = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessDataRequest.getPicture1(), 0);//解密返回的数据
                                        String travelBASE64 = Base64.encodeToString(decrypt_picture1, Base64.NO_WRAP);
                                        String str = businessDataRequest.getPicture2();
                                        travelBASE64 = travelBASE64 + str;
                                        businessDataRequest.setPicture1(travelBASE64);
                                    }
                                    if (travelIdentityBean != null) {
                                        travelIdentityBean.setPicture(businessDataRequest.getPicture1());
                                    }

                                    // SdkConfig.reqId becomes the reqid with the appId-length
                                    // prefix removed, 7 or 20 characters. For any other length it
                                    // is left as it is.
                                    if (SdkConfig.appId.length() == 7) {
                                        SdkConfig.reqId = reqid.substring(7);
                                    } else if (SdkConfig.appId.length() == 20) {
                                        SdkConfig.reqId = reqid.substring(20);
                                    }
                                } else {
                                    // The same prefix cut applies when no resultInfo came back;
                                    // with a 7-character appId, a reqid made of appId followed by
                                    // "R123" becomes "R123".
                                    if (SdkConfig.appId.length() == 7) {
                                        SdkConfig.reqId = reqid.substring(7);
                                    } else if (SdkConfig.appId.length() == 20) {
                                        SdkConfig.reqId = reqid.substring(20);
                                    }
                                }

                                // Success is reported whether or not a bean was built.
                                listener.onReadTravelSuccess(travelIdentityBean);
                            } catch (Exception e) {
                                // Failures in decryption or decoding, or a reqid too short for the
                                // substring cuts, end here with "-93001".
                                listener.onTravelFailed("-93001");
                            }
                        } else {
                            listener.onTravelFailed(businessDataRequest.getResult_detail());
                        }
                    }
                });

            } else {
                listener.onTravelFailed(detail);
            }
        } else {
            listener.onTravelFailed(firstRequest.getResult_detail());
        }
    }

    /**
     * ActiveAuthenticate
     *
     * @param ExternalData 8字节随机数
     */
    @SneakyThrows
    public byte[] activeAuthenticate(PassportService passportService, byte[] ExternalData, PublicKey oPublicKey) {
        InputStream inputStream = null;
        try {
            inputStream = passportService.getInputStream(PassportService.EF_DG15);
            // doAA is given no public key and empty algorithm names, and only the chip's raw
            // response is returned; readDataGroups puts it in check_sign beside the challenge.
            byte[] output = passportService.doAA(oPublicKey, "", "", ExternalData).getResponse();
            return output;
        } catch (CardServiceException nfcErr) {
            AppLog.logError(nfcErr);
            return null;
        } catch (Exception exc) {
            AppLog.logError(exc);
            throw exc;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
