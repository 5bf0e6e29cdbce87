// Stand-in for the face SDK's analytics ("WA") client. It sends nothing: once started, each
// event, with the fields set by updateFieldValue and the start parameters, is written to the log
// when the start parameters enable logging.
package com.tencent.cloud.huiyansdkface.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class WBSimpleAnalyticsService {
    private static final String TAG = "WBSimpleAnalytics";
    private final Map<String, String> fields = new TreeMap<>();
    private String appId;
    private String url;
    private volatile WBSimpleStartParam started;

    public synchronized void init(String appId, String url) {
        this.appId = appId;
        this.url = url;
    }

    /** Starts the service with these parameters: false when they do not enable it. */
    public synchronized boolean startStatService(Context context, WBSimpleStartParam param) {
        if (param == null || !param.enableWAService || isEmpty(param.waId) || isEmpty(param.url)) {
            started = null;
            return false;
        }
        appId = param.waId;
        url = param.url;
        started = param;
        return true;
    }

    public synchronized void updateFieldValue(String field, String value) {
        fields.put(field, value);
    }

    public void trackCustomKVEvent(Context context, String eventId, String detail, Properties properties) {
        record("event", eventId, detail, properties);
    }

    public void trackIMSWarnVEvent(Context context, String eventId, String detail, Properties properties) {
        record("warn", eventId, detail, properties);
    }

    public void trackIMSWarnVEvent(Context context, String eventId, Properties properties) {
        record("warn", eventId, null, properties);
    }

    private synchronized void record(String kind, String eventId, String detail, Properties properties) {
        WBSimpleStartParam param = started;
        if (param == null || !param.logEnable) {
            return;
        }
        Log.d(TAG, kind + " " + eventId + (detail == null ? "" : " (" + detail + ")")
                + " app=" + appId + "/" + param.subAppId + " url=" + url + " fields=" + fields
                + " properties=" + (properties == null ? "{}" : new TreeMap<>(properties)));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
