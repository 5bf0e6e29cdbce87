// Stand-in for the face SDK's HTTP request type (wehttp2, over OkHttp): the callback a request
// reports to, and the kinds of failure.
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.io.IOException;

public abstract class WeReq {
    /** LOCAL: the request was never sent or its reply could not be read; NETWORK: no reply
     *  (connect, timeout, cancel); HTTP: a reply with a status other than 2xx. */
    public enum ErrType {
        LOCAL, NETWORK, HTTP
    }

    /**
     * onStart on the caller's thread; then onSuccess or onFailed, then onFinish, on the main
     * thread. The reply body is read as JSON into T (a String T gets the body as it is).
     */
    public interface Callback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T result);

        void onFailed(WeReq req, ErrType type, int code, String msg, IOException e);

        void onFinish();
    }
}
