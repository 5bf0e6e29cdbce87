/*
 * Forwards each reader event to whichever BaseEidReader was registered last; register replaces it,
 * and registering null stops all delivery.
 */
package com.valnoto.idocr.eid;

import com.valnoto.idocr.sdk.bean.EidlinkResult;

/**
 * Carries the readers' events to the live reader made by EidLinkSEFactory, whose handler turns
 * them into listener callbacks. Events before any reader is registered are dropped.
 */
public class EidEventBus {
    private static final EidEventBus instance = new EidEventBus();
    /**
     * Volatile, so that a reader registered on one thread is seen by the other threads that post
     * events.
     */
    private volatile BaseEidReader reader;

    public static EidEventBus getInstance() {
        return instance;
    }

    public void register(BaseEidReader reader) {
        this.reader = reader;
    }

    public void notifyStart() {
        // Copying the field to a local makes the null check and the call use the same reader even
        // if register runs in between.
        BaseEidReader r = reader;
        if (r != null) r.startRead();
    }

    public void notifyApdu() {
        BaseEidReader r = reader;
        if (r != null) r.executeApdu();
    }

    public void notifyCardStatus(int status) {
        BaseEidReader r = reader;
        if (r != null) r.setCardState(status);
    }

    public void notifyFailed(int code) {
        BaseEidReader r = reader;
        if (r != null) r.notifyReadFailed(code);
    }

    public void notifySuccess(EidlinkResult result) {
        BaseEidReader r = reader;
        if (r != null) r.notifyReadSuccess(result);
    }

    public void notifyTravelSuccess(EidlinkResult result) {
        BaseEidReader r = reader;
        // A travel result goes to the decoded-success handler, not to notifyReadSuccess.
        if (r != null) r.notifyReadSuccessDecoded(result);
    }

    public void notifySignSuccess(String reqId, String packetData) {
        BaseEidReader r = reader;
        if (r != null) r.notifySignSuccess(reqId, packetData);
    }

    public void notifyFailedWithMessage(int code, String msg) {
        BaseEidReader r = reader;
        if (r != null) r.notifyError(code, msg);
    }
}
