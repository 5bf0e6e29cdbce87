package com.valnoto.idocr.eid;

/**
 * Outcome of opening eID (EidManager.openEid): onSuccess carries no data, and onFailed carries an
 * error text.
 */
public interface EidOpenCallback {

    void onSuccess();

    void onFailed(String error);
}
