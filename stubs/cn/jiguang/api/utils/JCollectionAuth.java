// Stand-in for the JPush (JCore) SDK's JCollectionAuth: the privacy authorisation and the
// wake-up, dynamic-load and terminate switches. The authorisation is kept in the SDK stand-in's
// preferences, as it outlives the process; the switches are kept in memory.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static boolean autoWakeup = true;
    public static boolean dynamicLoad = true;
    public static boolean appTerminate = true;

    public static void setAuth(Context context, boolean enable) {
        context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
                .edit().putBoolean("auth", enable).commit();
    }

    public static boolean isAuth(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE)
                .getBoolean("auth", false);
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
        autoWakeup = enable;
    }

    public static void enableDynamicLoad(Context context, boolean enable) {
        dynamicLoad = enable;
    }

    public static void enableAppTerminate(Context context, boolean enable) {
        appTerminate = enable;
    }
}
