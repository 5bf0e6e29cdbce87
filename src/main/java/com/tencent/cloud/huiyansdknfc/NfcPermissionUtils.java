/*
 * Decides whether the app may use NFC by combining the standard NFC permission with an app-op
 * check on some devices. hasNfcPermission requires both checks to pass, and checkMiuiNfcAppOp
 * applies the extra check only when isXiaomiDevice matches the build's manufacturer or brand. When
 * either check throws, the failure is reported through KycWaReporter and the result is true. This
 * leaves the final answer to the later enableReaderMode call named in the log messages.
 */
package com.tencent.cloud.huiyansdknfc;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

final class NfcPermissionUtils {

    public static boolean hasNfcPermission(Context context) {
        // A null context is the only input that returns false without running any check.
        if (context == null) {
            return false;
        }
        try {
            boolean androidPermissionGranted = context.checkCallingOrSelfPermission(Manifest.permission.NFC)
                    == PackageManager.PERMISSION_GRANTED;
            WLogger.d(TAG, "android.permission.NFC granted=" + androidPermissionGranted);
            // The app-op check runs only after the permission is granted, because &&
            // short-circuits.
            return androidPermissionGranted && checkMiuiNfcAppOp(context);
        } catch (RuntimeException e) {
            WLogger.w(TAG, "check NFC permission failed, defer to enableReaderMode: " + e);
            reportPermissionException(context, "NfcPermissionCheckException", e);
            return true;
        }
    }

    private static boolean checkMiuiNfcAppOp(Context context) {
        if (!isXiaomiDevice()) {
            return true;
        }
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return true;
            }
            // The int-op overload is reached by reflection. A failure to find or invoke it, or a
            // null result when unboxed, lands in the catch below and counts as allowed.
            Method checkOpNoThrow = appOpsManager.getClass().getMethod(
                    "checkOpNoThrow", int.class, int.class, String.class);
            int mode = (Integer) checkOpNoThrow.invoke(
                    appOpsManager, OP_NFC, Process.myUid(), context.getPackageName());
            WLogger.d(TAG, "MIUI NFC app-op mode=" + mode);
            // Only an explicitly ignored or errored mode counts as denied
            return mode == AppOpsManager.MODE_ALLOWED
                    || mode == AppOpsManager.MODE_DEFAULT
                    || mode == MODE_FOREGROUND
                    || (mode != AppOpsManager.MODE_IGNORED && mode != AppOpsManager.MODE_ERRORED);
        } catch (Exception e) {
            WLogger.w(TAG, "check MIUI NFC app-op failed, defer to enableReaderMode: " + e);
            reportPermissionException(context, "NfcMiuiPermissionCheckException", e);
            return true;
        }
    }

    private static boolean isXiaomiDevice() {
        // Lower-casing with Locale.US keeps the match independent of the device language; a null
        // field becomes an empty string, which matches none of the strings.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
        // The manufacturer is compared only with the first string, while the brand is compared
        // with all three.
        return manufacturer.contains(XIAOMI)
                || brand.contains(XIAOMI)
                || brand.contains(REDMI)
                || brand.contains(POCO);
    }

    /**
     * Attaches the manufacturer, brand and API level, so each reported failure identifies the
     * device it came from.
     */
    private static void reportPermissionException(Context context, String event, Throwable e) {
        Properties properties = KycWaReporter.newProperties();
        KycWaReporter.putProperty(properties, "manufacturer", Build.MANUFACTURER);
        KycWaReporter.putProperty(properties, "brand", Build.BRAND);
        KycWaReporter.putProperty(properties, "sdkInt", Build.VERSION.SDK_INT);
        KycWaReporter.putException(properties, e);
        KycWaReporter.getInstance().trackWarnEvent(context, event, properties);
    }

    private static final String TAG = "NfcPermissionUtils";
    private static final int OP_NFC = 10016;
    private static final int MODE_FOREGROUND = 4;
    private static final String XIAOMI = "xiaomi";
    private static final String REDMI = "redmi";
    private static final String POCO = "poco";
}
