// Stand-in for the JPush SDK's JPushInterface. It keeps the registration id (made at the first
// init and kept in its own preferences), the stopped state and the settings the app passes, and
// plays the push server: deliverCustomMessage hands a custom message to the app's
// JPushMessageReceiver while push is initialised and not stopped.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.data.JPushCollectControl;

import java.security.SecureRandom;

public class JPushInterface {
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    public static boolean debugMode;
    public static boolean statisticsEnabled = true;
    public static JPushCollectControl collectControl;
    public static boolean initialized;

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void setStatisticsEnable(boolean enable) {
        statisticsEnabled = enable;
    }

    public static void setCollectControl(Context context, JPushCollectControl control) {
        collectControl = control;
    }

    /** Registers once privacy consent is given; the first registration makes the id. */
    public static void init(Context context) {
        if (!JCollectionAuth.isAuth(context)) {
            return;
        }
        initialized = true;
        if (getRegistrationID(context).isEmpty()) {
            byte[] bytes = new byte[9];
            new SecureRandom().nextBytes(bytes);
            StringBuilder id = new StringBuilder();
            for (byte b : bytes) {
                id.append(String.format("%02x", b));
            }
            store(context).edit().putString("registration", id.toString()).commit();
            send(context, new Intent(ACTION_RECEIVER_MESSAGE).putExtra(EXTRA_REGISTRATION_ID, id.toString()));
        }
    }

    public static String getRegistrationID(Context context) {
        return store(context).getString("registration", "");
    }

    public static boolean isPushStopped(Context context) {
        return store(context).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        store(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        store(context).edit().putBoolean("stopped", false).commit();
    }

    /** Stand-in only (the push server's side): delivers a custom message; false if push is off. */
    public static boolean deliverCustomMessage(Context context, String message) {
        if (!initialized || isPushStopped(context)) {
            return false;
        }
        send(context, new Intent(ACTION_RECEIVER_MESSAGE).putExtra(EXTRA_MESSAGE, message));
        return true;
    }

    private static void send(Context context, Intent intent) {
        String pkg = context.getPackageName();
        context.sendBroadcast(intent.addCategory(pkg).setPackage(pkg));
    }
}
