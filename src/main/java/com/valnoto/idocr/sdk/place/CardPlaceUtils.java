/*
 * Checks the URL, port, app id and environment code on a background thread, runs native setup and
 * authentication, and posts the resulting code to a main-looper Handler. The Handler calls
 * onSuccess for zero or more and onFailed with the ErrorMessages text for a negative code.
 * SdkConfig.nfcEnabled chooses between the full native sequence and authentication alone.
 */
package com.valnoto.idocr.sdk.place;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valnoto.idocr.eid.InputValidator;
import com.valnoto.idocr.eid.SdkConfig;
import com.valnoto.idocr.eid.ErrorMessages;
import com.valnoto.idocr.eid.DeviceInfo;
import com.valnoto.idocr.sdk.listener.OnCardPlaceListener;
import com.valnoto.jni.EIDReadCardJNI;

/**
 * 环境测试工具
 */
public class CardPlaceUtils {
    /**
     * Read when the result is delivered, not when the thread starts, so a second call before the
     * first finishes routes both results to the newer listener.
     */
    public static OnCardPlaceListener mListener;

    /**
     * 获取环境状态
     *
     * @param appId   鉴权Id
     * @param envCode 环境code
     * @param mC      状态回调
     */
    public static void getCardPlace(final String url, final int httpPort, final String appId, final int envCode, final OnCardPlaceListener mC) {
        // Stored before any check, so a rejected URL or port still replaces the configured values.
        SdkConfig.serverHost = url;
        SdkConfig.httpsPort = httpPort;
        mListener = mC;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                Message msg = new Message();
                msg.arg1 = 0;

                // A blank URL such as "  " trims to empty and yields -13008 before the app id is
                // looked at; a null url throws instead.
                if (TextUtils.isEmpty(url.trim())) {
                    msg.arg1 = -13008;
                } else if ((appId.length() == 20 || appId.length() == 7)
                        && InputValidator.isValidAppId(appId)) {
                    // Reached only for a 20 or 7 character app id that passes isValidAppId; URL,
                    // port and environment code are then checked in order, each failure giving
                    // -13009, and port 1 is rejected like 0.
                    if (!InputValidator.isValidUrl(url)) {
                        msg.arg1 = -13009;
                    } else if (httpPort <= 1 || httpPort > 65535) {
                        msg.arg1 = -13009;
                    } else if (!isHaveEnvCode(envCode)) {
                        msg.arg1 = -13009;
                    }

                } else {
                    msg.arg1 = -13003;
                }
                if (msg.arg1 == 0) {
                    // Each native step runs only after the previous one returned 0, so the first
                    // nonzero code is reported; a failing scpRegisterGtCallback, for example,
                    // skips the rest.
                    if (!SdkConfig.nfcEnabled) {
                        int result = EIDReadCardJNI.getInstance().scpInit(appId, envCode,
                                DeviceInfo.getBrand(), DeviceInfo.getModel());
                        if (result == 0) {
                            result = EIDReadCardJNI.getInstance().scpRegisterGtCallback();
                            if (result == 0) {
                                result = EIDReadCardJNI.getInstance().scpRegisterSocketCallback();
                                if (result == 0) {
                                    result = EIDReadCardJNI.getInstance().scpAuthentication();
                                }
                            }
                        }
                        msg.arg1 = result;
                    } else {
                        int result = EIDReadCardJNI.getInstance().scpAuthentication();
                        msg.arg1 = result;
                    }

                    // Cleared after any call that passed the checks, so the next such call runs
                    // the full sequence unless the flag is set to true again.
                    SdkConfig.nfcEnabled = false;
                }
                mHandler.sendMessage(msg);

            }
        }).start();


    }

    public static boolean isHaveEnvCode(int evn) {
        switch (evn) {
            case 0x10c:
            case 0x5858:
            case 0x68BE:
            case 0x6DE7:
            case 0xBEAA:
            case 0xCC4E:
            case 0xcde1:
            case 0xd22f:
            case 0xe811:
                return true;
            default:
                return false;
        }
    }

    /**
     * Bound to the main looper so listener callbacks run on the UI thread; a result of exactly 0
     * counts as success.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mListener != null) {
                if (msg.arg1 >= 0) {
                    mListener.onSuccess(msg.arg1);
                } else {
                    mListener.onFailed(msg.arg1, ErrorMessages.getErrorMessage(msg.arg1));
                }
            }
        }
    };
}
