/*
 * Wraps one process-wide analytics service and shields callers from its failures. The service is
 * configured in a static initializer when the class loads. Every tracking, update and start call
 * catches RuntimeException and LinkageError, logs the failure and returns normally, or returns
 * false in the case of startStat. Static helpers fill Properties maps with string values, masking
 * values or summarising exceptions. updateLoginDomain pushes a field update onto a single
 * background thread.
 */
package com.tencent.cloud.huiyansdknfc;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.analytics.WBSimpleAnalyticsService;
import com.tencent.cloud.huiyansdkface.analytics.WBSimpleStartParam;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KycWaReporter {
    private static WBSimpleAnalyticsService analyticsService = new WBSimpleAnalyticsService();

    private KycWaReporter() {
    }

    private static final String WE_NEW_ID = "YOUR_WA_APP_ID";

    private static final String WE_NEW_URL = "https://kycwa.tencentcloudapi.com/rcrm-codcs/mob-data-collect";


    static {
        // Runs once when the class is first used, so every track call goes to a service that is
        // already configured.
        analyticsService.init(WE_NEW_ID, WE_NEW_URL);
    }

    /**
     * Double-checked locking on the volatile instance field declared at the end of the class: once
     * the instance exists, the unsynchronized read skips the lock.
     */
    public static KycWaReporter getInstance() {
        if (instance == null) {
            synchronized (KycWaReporter.class) {
                if (instance == null) {
                    instance = new KycWaReporter();
                }
            }
        }
        return instance;
    }

    public static Properties newProperties() {
        return new Properties();
    }

    /**
     * A null domain yields null rather than an empty map; putProperty ignores a null map, so later
     * puts on it do nothing.
     */
    public static Properties newPropertiesWithDomain(String domain) {
        if (domain == null) {
            return null;
        }
        Properties properties = newProperties();
        putProperty(properties, "domain", domain);
        return properties;
    }

    public void trackCustomKVEvent(
            final Context context,
            String key,
            String detail,
            Properties properties) {
        try {
            analyticsService.trackCustomKVEvent(context, key, detail, properties);
        } catch (RuntimeException | LinkageError e) {
            WLogger.e("KycWaSDK", "trackCustomKVEvent exception=" + e);
        }
    }

    /**
     * Uses the same warning channel as trackWarnEvent, but passes an extra param string to the
     * service.
     */
    public void trackWarnEventWithParam(
            final Context context,
            String key,
            String param,
            Properties properties) {
        try {
            analyticsService.trackIMSWarnVEvent(context, key, param, properties);
        } catch (RuntimeException | LinkageError e) {
            WLogger.e("KycWaSDK", "trackIMSWarnVEvent exception=" + e);
        }
    }

    public void trackWarnEvent(
            final Context context,
            String eventId,
            Properties properties) {
        try {
            analyticsService.trackIMSWarnVEvent(context, eventId, properties);
        } catch (RuntimeException | LinkageError e) {
            WLogger.e("KycWaSDK", "trackIMSWarnVEvent exception=" + e);
        }
    }

    public void updateField(String field, String value) {
        try {
            analyticsService.updateFieldValue(field, value);
        } catch (RuntimeException | LinkageError e) {
            WLogger.e("KycWaSDK", "updateFiled_y exception=" + e);
        }
    }

    public void updateLoginDomain(final String domain) {
        try {
            // Runs on the single-thread executor, so updates apply one at a time, in the order
            // they were submitted, and off the caller's thread; a null domain is sent as an empty
            // string. The catch covers a task that the executor refuses to accept.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    KycWaReporter.this.updateField(LOGIN_DOMAIN_FIELD, domain == null ? "" : domain);
                }
            });
        } catch (RuntimeException | LinkageError e) {
            WLogger.e("KycWaSDK", "updateLoginDomain exception=" + e);
        }
    }

    public static void putProperty(Properties properties, String key, Object value) {
        if (properties == null || key == null || key.length() == 0) {
            return;
        }
        String safeValue;
        try {
            // String.valueOf may call the value's toString, which can throw; the catch then stores
            // the value's class name instead.
            safeValue = value == null ? "" : String.valueOf(value);
        } catch (RuntimeException | LinkageError e) {
            safeValue = value.getClass().getName();
            WLogger.e("KycWaSDK", "putProperty value exception=" + e);
        }
        properties.setProperty(key, safeValue);
    }

    public static void putMaskedProperty(Properties properties, String key, String value) {
        if (properties == null || key == null || key.length() == 0) {
            return;
        }
        properties.setProperty(key, maskValue(value));
    }

    /**
     * Keeps at most the first four characters and appends the length: "abcdefgh" becomes
     * "abcd***(8)", "abc" becomes "***(3)", and null or empty becomes "".
     */
    private static String maskValue(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        if (value.length() <= 4) {
            return "***(" + value.length() + ")";
        }
        return value.substring(0, 4) + "***(" + value.length() + ")";
    }

    /**
     * Records the exception's class name and message; putProperty stores a null message as an
     * empty string, and a null throwable adds nothing.
     */
    public static void putException(Properties properties, Throwable throwable) {
        if (throwable == null) {
            return;
        }
        putProperty(properties, "exceptionType", throwable.getClass().getName());
        putProperty(properties, "exceptionMessage", throwable.getMessage());
    }

    public boolean startStat(Context context, WBSimpleStartParam startParam) {
        try {
            return analyticsService.startStatService(context, startParam);
        } catch (RuntimeException | LinkageError e) {
            WLogger.e("KycWaSDK", "startStatService exception=" + e);
            return false;
        }
    }

    private static final String LOGIN_DOMAIN_FIELD = "field_y_2";
    private static volatile KycWaReporter instance;
    /**
     * One worker thread is shared by all updateLoginDomain calls, which keeps their updates in
     * order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
