package com.valnoto.idocr.eid;

import android.text.TextUtils;

import com.valnoto.idocr.sdk.bean.EidlinkResult;

/**
 * Runs the eID card (IsoDep) read on its own thread once the card is connected: opens the server
 * link, makes the request id and runs EidCardReader.verifyEcCard; a positive code such as 999 is
 * success, reported with the request id, and any other code is the failure.
 */
public class EcReadStarter extends EidResultReporter {
    private static final EcReadStarter instance = new EcReadStarter();

    public static EcReadStarter getInstance() {
        return instance;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onStart();
                int state = ApduSender.getInstance().connect();
                if (state != 0) {
                    onFailed(state);
                    return;
                }
                SdkConfig.reqId = DeviceInfo.generateId();
                if (TextUtils.isEmpty(SdkConfig.reqId)) {
                    onFailed(-13002);
                    return;
                }
                String cacheDir = SdkConfig.cacheDir + HexUtils.repeatLowerFab(32 - SdkConfig.cacheDir.length());
                int code = EidCardReader.getInstance().verifyEcCard(SdkConfig.appId, SdkConfig.reqId,
                        cacheDir, System.currentTimeMillis());
                AppLog.log("ec read result " + code, AppLog.TAG_FLOW);
                if (code > 0) {
                    onSuccess(new EidlinkResult(SdkConfig.reqId));
                } else {
                    onFailed(code);
                }
            }
        }).start();
    }
}
