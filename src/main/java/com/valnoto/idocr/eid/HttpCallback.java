package com.valnoto.idocr.eid;

/**
 * Outcome of one HTTP POST: the request's tag and the response body, or a failure text.
 */
public interface HttpCallback {
    void onSuccess(String tag, String body);

    void onFailure(String error);
}
