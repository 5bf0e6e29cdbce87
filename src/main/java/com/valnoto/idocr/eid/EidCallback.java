/*
 * Callbacks for an eID run: start, result, signed result, or failure.
 */
package com.valnoto.idocr.eid;

public interface EidCallback {

    void onSuccess(String result);

    void onSignSuccess(String reqId, String result);

    void onFailed(String error);

    void onStart();
}
