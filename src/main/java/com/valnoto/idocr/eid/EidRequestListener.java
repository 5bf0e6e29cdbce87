/*
 * Request listener for start, success and failure, plus a text-encoding hook.
 */
package com.valnoto.idocr.eid;

public interface EidRequestListener {
    void onSuccess(String result);
    void onFailure(String error);
    String encode(String plainText);
    void onStart();
}
