/*
 * Starts the reader SDK through its factory and reports each stage of startup to the analytics
 * reporter. The public static fields hold the SDK instance and the connection settings. appId and
 * the other settings must be set before init, because init passes them to the SDK and
 * buildInitProperties reads them again whenever an event is reported. init logs a request event,
 * then wraps the caller's listener so that the SDK's success or failure is reported first and then
 * forwarded. An exception while the SDK is being created clears eidLinkSE, is reported as a
 * warning and is rethrown.
 */
package com.tencent.cloud.huiyansdknfc;

import android.content.Context;

import com.valnoto.idocr.sdk.EidLinkSE;
import com.valnoto.idocr.sdk.EidLinkSEFactory;
import com.valnoto.idocr.sdk.bean.EidlinkInitParams;
import com.valnoto.idocr.sdk.listener.OnEidInitListener;

import java.util.Properties;

/**
 * EidLink SDK初始化工具类
 */
public class EidLinkManager {
    //eidlink sdk实例
    public static EidLinkSE eidLinkSE = null;
    //初始化接口 应用id
    public static String appId;
    //初始化接口 服务器地址
    public static String serverIp = "testeidcloudread.eidlink.com";
    //初始化接口 环境变量
    public static int envCode = 26814;
    //初始化接口 端口号
    public static int port = 9989;

    /**
     * Collects the four connection settings as strings for every init event; putProperty turns a
     * null appId into an empty string rather than skipping it.
     */
    private static Properties buildInitProperties() {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "appId", appId);
        KycWaReporter.putProperty(properties, "ip", serverIp);
        KycWaReporter.putProperty(properties, "port", port);
        KycWaReporter.putProperty(properties, "envCode", envCode);
        return properties;
    }

    /**
     * Reports an exception raised inside the caller's own listener and records which callback
     * threw; code is null for onSuccess, so putProperty stores it as an empty string.
     */
    private static void reportCallbackException(
            Context context,
            String callback,
            Integer code,
            RuntimeException exception) {
        Properties properties = buildInitProperties();
        KycWaReporter.putProperty(properties, "callback", callback);
        KycWaReporter.putProperty(properties, "code", code);
        KycWaReporter.putException(properties, exception);
        KycWaReporter.getInstance().trackWarnEvent(context, "JLSdkInitCallbackException", properties);
    }

    private static void callOnSuccess(Context context, OnEidInitListener listener) {
        if (listener == null) {
            return;
        }
        // A RuntimeException from the caller is reported here instead of escaping into the SDK
        // that invoked the wrapper; Errors are not caught and still propagate.
        try {
            listener.onSuccess();
        } catch (RuntimeException e) {
            reportCallbackException(context, "onSuccess", null, e);
        }
    }

    private static void callOnFailed(
            Context context,
            OnEidInitListener listener,
            int code) {
        if (listener == null) {
            return;
        }
        try {
            listener.onFailed(code);
        } catch (RuntimeException e) {
            reportCallbackException(context, "onFailed", Integer.valueOf(code), e);
        }
    }

    private static void trackInitEvent(
            Context context,
            String eventId,
            boolean warnEvent,
            Throwable throwable) {
        // With a null throwable putException adds nothing, so request and success events carry
        // only the connection settings.
        Properties properties = buildInitProperties();
        KycWaReporter.putException(properties, throwable);
        if (warnEvent) {
            KycWaReporter.getInstance().trackWarnEvent(context, eventId, properties);
        } else {
            KycWaReporter.getInstance().trackCustomKVEvent(context, eventId, null, properties);
        }
    }

    /**
     * 初始化接口
     */
    public static void init(final Context context, final OnEidInitListener listener) {
        trackInitEvent(context, "JLSdkInitRequest", false, null);
        try {
            eidLinkSE = EidLinkSEFactory.getEidLinkSE(new EidlinkInitParams(context,
                            appId, serverIp, port, envCode),
                    new OnEidInitListener() {
                        // The wrapper reports each outcome before forwarding it, so a failure is
                        // recorded with its code even when the caller passed no listener.
                        @Override
                        public void onFailed(int i) {
                            Properties properties = buildInitProperties();
                            KycWaReporter.putProperty(properties, "code", i);
                            KycWaReporter.getInstance().trackWarnEvent(
                                    context, "JLSdkInitFailed", properties);
                            callOnFailed(context, listener, i);
                        }

                        @Override
                        public void onSuccess() {
                            trackInitEvent(
                                    context, "JLSdkInitSuccess", false, null);
                            callOnSuccess(context, listener);
                        }
                    });
        } catch (RuntimeException | LinkageError e) {
            // Clearing the field matters because the assignment above never ran, so a value from
            // an earlier init would otherwise stay in place; the rethrow then lets the caller see
            // the failure.
            eidLinkSE = null;
            trackInitEvent(context, "JLSdkInitException", true, e);
            throw e;
        }
    }
}
