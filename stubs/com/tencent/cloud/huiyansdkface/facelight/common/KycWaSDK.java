// Stand-in for the face SDK's analytics reporter: events go to the log and are counted by name.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class KycWaSDK {
    private static final KycWaSDK INSTANCE = new KycWaSDK();
    /** How often each event name was tracked. */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public static KycWaSDK getInstance() {
        return INSTANCE;
    }

    public void trackCustomKVEvent(Context context, String event, String value, Properties properties) {
        counts.merge(event, 1, Integer::sum);
        WLogger.d("KycWaSDK", event + "=" + value + (properties == null ? "" : " " + properties));
    }
}
