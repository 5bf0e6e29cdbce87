package com.tencent.cloud.huiyansdknfc.callback;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * Holds the trace id of the current verification (the app id followed by the order number) and
 * the application context, for the SDK's logs.
 */
public final class SessionTracker {
    private static final SessionTracker INSTANCE = new SessionTracker();

    private volatile Context appContext;
    private volatile String traceId;

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
        WLogger.d("SessionTracker", "init traceId=" + traceId);
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
        WLogger.d("SessionTracker", "traceId=" + traceId);
    }
}
