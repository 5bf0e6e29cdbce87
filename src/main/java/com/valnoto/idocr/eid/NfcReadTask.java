/*
 * Runs one NFC passport read, on the new thread that startReadingAsync gives it. It checks SDK
 * init, the tag, the MRZ inputs and that the tag offers IsoDep, then resolves the server address
 * if needed. After that it raises onStart, connects the card, and sets the request id and session
 * hash. With travelOverHttp it asks for the first record, whose NfcFirstRecordListener continues
 * the read; otherwise it starts the chip read directly. Most failures go to the owner's onFailed
 * with a code and end the run.
 */
package com.valnoto.idocr.eid;

import android.nfc.Tag;
import android.text.TextUtils;

import java.net.InetAddress;

public class NfcReadTask implements Runnable {
    public final TravelReader owner;
    public final String idNum;
    public final String birthDate;
    public final String expiryDate;
    public final Tag tag;

    /**
     * str, str2 and str3 become idNum, birthDate and expiryDate, in that order.
     */
    public NfcReadTask(TravelReader owner, Tag tag, String str, String str2, String str3) {
        this.owner = owner;
        this.tag = tag;
        this.idNum = str;
        this.birthDate = str2;
        this.expiryDate = str3;
    }

    @Override
    public void run() {
        try {
            AppLog.log("---------------开始读卡------------------", AppLog.INFO);
            // 1. 检查初始化状态
            if (!SdkConfig.isInitOk()) {
                owner.onFailed(SdkConfig.initCode);
                return;
            }

            // 2. 检查 Tag 有效性
            if (tag == null) {
                owner.onFailed(-13008);
                return;
            }

            // 3. 检查输入参数
            if (!TravelReader.checkInputsFor(owner, idNum, birthDate, expiryDate)) {
                return;
            }

            // 4. isoDep 已存在时直接返回
            if (NfcCardReader.isoDep != null) {
                // Reached when NfcCardReader.isoDep is already set; the run ends with no callback
                // at all, not even onFailed.
                return;
            }

            // 5. 验证是否有 IsoDep
            if (!NfcCardReader.getInstance().hasIsoDep(tag)) {
                owner.onFailed(-93002);
                return;
            }

            // 6. 获取 IP 并设置 serverHost/initCode
            if (TextUtils.isEmpty(SdkConfig.serverHost)) {
                try {
                    // The domain is resolved only while serverHost is empty. A failure sets it
                    // back to null, so the next read tries the lookup again.
                    SdkConfig.serverHost = InetAddress.getByName(SdkConfig.serverDomain).getHostAddress();
                    SdkConfig.initCode = 0;
                } catch (Exception exc) {
                    SdkConfig.initCode = -13009;
                    AppLog.logError(exc);
                    SdkConfig.serverHost = null;
                    owner.onFailed(SdkConfig.initCode);
                    return;
                }
            }

            // 7. 触发 start 回调
            owner.onStart();
            int connectCode = NfcCardReader.getInstance().connectCard(CardType.NFC_ISO_DEP, tag);
            if (connectCode != 0) {
                owner.onFailed(connectCode);
                return;
            }
            SdkConfig.reqId = DeviceInfo.generateId();
            String mrzStr = idNum + birthDate + expiryDate;
            // Both the HTTP and the APDU path send this hash, so it must be set before either
            // branch runs.
            TravelReader.sessionHash = DigestUtils.hashToHex(mrzStr.getBytes());
            if (SdkConfig.travelOverHttp) {
                TravelReader.requestFirstRecordFor(owner, new NfcFirstRecordListener(this));
                return;
            } else {
                TravelReader.startPassportRead(owner, idNum, birthDate, expiryDate);
                return;
            }
        } catch (Exception e3) {
            // Any exception, including UnsupportedEncodingException from the first-record request,
            // becomes -93001.
            owner.onFailed(-93001);
        }
    }
}
