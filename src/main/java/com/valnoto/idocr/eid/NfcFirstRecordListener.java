/*
 * Same reply handling as the callback path, but fed by an NfcReadTask: a successful first-record
 * reply is kept on the reader and the chip read starts over NFC, while a failure clears the reply
 * and becomes an integer error.
 */
package com.valnoto.idocr.eid;

import com.valnoto.idocr.sdk.bean.TravelFirstRequest;
import com.valnoto.idocr.sdk.listener.OnTravelFirstListener;

public class NfcFirstRecordListener implements OnTravelFirstListener {
    public final NfcReadTask task;

    public NfcFirstRecordListener(NfcReadTask nfcReadTask) {
        this.task = nfcReadTask;
    }

    @Override
    public void onReadTravelSuccess(TravelFirstRequest travelFirstRequest) {
        // firstRequest must be set first, because the HTTP upload that follows the read depends on
        // it.
        TravelReader.setFirstRequest(task.owner, travelFirstRequest);
        TravelReader.startPassportRead(task.owner, task.idNum, task.birthDate, task.expiryDate);
    }

    @Override
    public void onTravelFailed(String str) {
        TravelReader.setFirstRequest(task.owner, null);
        AppLog.log("---------------首条失数据失败------------------ret=" + str, AppLog.INFO);
        try {
            // A lowercase f is handled only when it leads, e.g. "f13009" gives -13009, and a
            // non-numeric reply gives -93001.
            if (str.startsWith("F")) {
                str = str.replace("F", "-");
            } else if (str.startsWith("f")) {
                str = str.replace("f", "-");
            }
            task.owner.onFailed(Integer.parseInt(str));
        } catch (Exception e) {
            e.printStackTrace();
            task.owner.onFailed(-93001);
        }
    }
}
