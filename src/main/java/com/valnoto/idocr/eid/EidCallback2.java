package com.valnoto.idocr.eid;

/**
 * Result callback: onSuccess carries no data, and onFailed carries an error text.
 */
public interface EidCallback2 {

    void onSuccess();

    void onFailed(String error);
}
