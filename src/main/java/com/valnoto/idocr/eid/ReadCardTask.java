/*
 * Runs one passport read through a read-card callback, on the thread that startCallbackRead
 * creates. It resets per-read SdkConfig state and stores the callback, checks init and the MRZ
 * inputs, switches TravelReader to callback mode, sets the request id and session hash, and
 * resolves the server host if it is still empty. It then either requests the HTTP first record,
 * which FirstRecordListener continues, or starts the chip read at once.
 */
package com.valnoto.idocr.eid;

import android.text.TextUtils;

import com.valnoto.idocr.sdk.listener.EidLinkReadCardCallBack;

import java.net.InetAddress;

public class ReadCardTask implements Runnable {

    public final TravelReader owner;

    public final String idNum;

    public final String birthDate;

    public final String expiryDate;

    public final boolean readPortrait;

    public final EidLinkReadCardCallBack callback;

    public ReadCardTask(TravelReader owner, EidLinkReadCardCallBack callback, String str, String str2, String str3, boolean readPortrait) {
        this.owner = owner;
        this.callback = callback;
        this.idNum = str;
        this.birthDate = str2;
        this.expiryDate = str3;
        this.readPortrait = readPortrait;
    }

    @Override
    public void run() {
        try {
            //初始化默认参数
            SdkConfig.appVersion = null;
            // When nfcMode is false, readPassport builds its card channel from this callback, so
            // it is stored before anything else.
            SdkConfig.readCardCallback = callback;
            SdkConfig.pinVerified = false;
            SdkConfig.lastTimestamp = System.currentTimeMillis();
            if (callback == null) {
                owner.onFailed(-13008);
                return;
            }
            // When init has failed, initCode itself is reported as the error code.
            if (!SdkConfig.isInitOk()) {
                owner.onFailed(SdkConfig.initCode);
                return;
            }
            // checkInputsFor reports -13008 or -13009 itself, so a false result simply ends the
            // run.
            if (TravelReader.checkInputsFor(owner, idNum, birthDate, expiryDate)) {
                // Unlike the NFC task, onStart fires here before the host lookup, so a lookup
                // failure is reported after onStart.
                owner.onStart();
                // This selects the callback channel in readPassport, and readPortrait decides
                // whether readDataGroups reads DG2.
                TravelReader.nfcMode = false;
                TravelReader.readPortrait = readPortrait;
                SdkConfig.reqId = DeviceInfo.generateId();
                String mrzStr = idNum + birthDate + expiryDate;
                TravelReader.sessionHash = DigestUtils.hashToHex(mrzStr.getBytes());
                if (TextUtils.isEmpty(SdkConfig.serverHost)) {
                    // Resolved only while serverHost is empty, and cached after that. The lookup
                    // may go to the network, so it has to stay on this worker thread rather than
                    // the Android main thread.
                    try {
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
                if (SdkConfig.travelOverHttp) {
                    TravelReader.requestFirstRecordFor(owner, new FirstRecordListener(this));
                } else {
                    TravelReader.startPassportRead(owner, idNum, birthDate, expiryDate);
                }
            }
        } catch (Exception e) {
            // This covers exceptions from the checks and the first-record request. The chip read
            // catches and reports its own errors.
            owner.onFailed(-93001);
            AppLog.logError(e);
        }
    }
}
