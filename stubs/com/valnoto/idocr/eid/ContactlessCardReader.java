// Stand-in for the eID reader's NfcB resident-ID card reader (vendor code): on its own thread it
// connects the card, opens the eID server link, makes the request id and lets the native
// readCardJNI relay between server and card; code 0 is success with the request id and the
// record the server sent back, any other code is the failure.
package com.valnoto.idocr.eid;

import android.nfc.Tag;
import android.text.TextUtils;

import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.jni.EIDReadCardJNI;

public class ContactlessCardReader extends EidResultReporter {
    private static final ContactlessCardReader instance = new ContactlessCardReader();

    public static ContactlessCardReader getInstance() {
        return instance;
    }

    public void readTag(final Tag tag) {
        SdkConfig.autoReconnect = true;
        SdkConfig.readProgress = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = NfcCardReader.getInstance().connectCard(CardType.NFC_B, tag);
                if (code != 0) {
                    onFailed(code);
                    return;
                }
                onStart();
                code = ApduSender.getInstance().connect();
                if (code != 0) {
                    onFailed(code);
                    return;
                }
                SdkConfig.reqId = DeviceInfo.generateId();
                if (TextUtils.isEmpty(SdkConfig.reqId)) {
                    onFailed(-13002);
                    return;
                }
                EidlinkResult result = new EidlinkResult(SdkConfig.reqId);
                code = EIDReadCardJNI.getInstance().readCardJNI(SdkConfig.reqId, SdkConfig.serverHost,
                        String.valueOf(SdkConfig.httpsPort), 0, 15000, 15000, SdkConfig.maxAttempts, 0, "", 0,
                        SdkConfig.pinCode, 0, "", String.valueOf(SdkConfig.keyIndex), result, 0, 0, 0);
                if (code == 0) {
                    onSuccess(result);
                } else {
                    onFailed(code);
                }
            }
        }).start();
    }
}
