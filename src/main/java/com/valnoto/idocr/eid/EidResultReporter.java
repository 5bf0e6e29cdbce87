/*
 * Forwards each reader event unchanged to the EidEventBus singleton, one method per event, so
 * subclasses such as EidWebController report outcomes without touching the bus; it keeps no state.
 */
package com.valnoto.idocr.eid;

import com.valnoto.idocr.sdk.bean.EidlinkResult;

public class EidResultReporter {

    public void onStart() {
        EidEventBus.getInstance().notifyStart();
    }

    public void onFailed(int code) {
        EidEventBus.getInstance().notifyFailed(code);
    }

    @Deprecated
    public void onApdu() {
        EidEventBus.getInstance().notifyApdu();
    }

    public void onCardStatus(int status) {
        EidEventBus.getInstance().notifyCardStatus(status);
    }

    public void onSuccess(EidlinkResult eidlinkResult) {
        EidEventBus.getInstance().notifySuccess(eidlinkResult);
    }

    public void onTravelSuccess(EidlinkResult eidlinkResult) {
        EidEventBus.getInstance().notifyTravelSuccess(eidlinkResult);
    }

    public void onSignSuccess(String reqId, String result) {
        EidEventBus.getInstance().notifySignSuccess(reqId, result);
    }

    /**
     * Sends the code together with a message; onFailed(int) sends the code alone through a
     * different bus method.
     */
    public void onFailed(int code, String msg) {
        EidEventBus.getInstance().notifyFailedWithMessage(code, msg);
    }

}
