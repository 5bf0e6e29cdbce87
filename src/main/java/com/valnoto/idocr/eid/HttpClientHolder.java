/*
 * Call url, tag, body and callback on the shared instance, then execute; the fields keep their
 * values afterwards, so a later request reuses any field it does not set.
 */
package com.valnoto.idocr.eid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Builds one POST (url, tag, body, callback) and runs it on an HttpPostThread; the callback runs
 * on the main thread with the body, or with "-20004" when the request failed.
 */
public class HttpClientHolder {
    private static final HttpClientHolder instance = new HttpClientHolder();
    private String url;
    private String tag;
    private String body;
    private HttpCallback callback;

    public static HttpClientHolder getInstance() {
        return instance;
    }

    public HttpClientHolder url(String url) {
        this.url = url;
        return this;
    }

    public HttpClientHolder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public HttpClientHolder body(String body) {
        this.body = body;
        return this;
    }

    public HttpClientHolder callback(HttpCallback callback) {
        this.callback = callback;
        return this;
    }

    public synchronized void execute() {
        // Tag and callback are copied at call time, so builder calls made after execute do not
        // change where this reply goes.
        final String requestTag = tag;
        final HttpCallback cb = callback;
        // A what of -1 marks failure; any other what carries the response body in obj.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With no callback set, the reply is dropped.
                if (cb == null) {
                    return;
                }
                if (msg.what == -1) {
                    cb.onFailure("-20004");
                } else {
                    cb.onSuccess(requestTag, (String) msg.obj);
                }
            }
        };
        new HttpPostThread(url, body, handler).start();
    }
}
