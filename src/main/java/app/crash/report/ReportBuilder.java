package app.crash.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBuilder {
    /**
     * The header that goes with an uploaded crash report: the SDK's app id, this app's package
     * and version, and the device. An app that cannot read its own package info leaves the
     * version out.
     */
    @SuppressWarnings("deprecation")
    public static JSONObject build(Context context) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("aid", com.apm.lite.f_2.d().a());
        header.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("version_name", info.versionName);
            header.put("version_code", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            NpthLog.logWarning(e);
        }
        header.put("os", "Android");
        header.put("os_version", Build.VERSION.RELEASE);
        header.put("os_api", Build.VERSION.SDK_INT);
        header.put("device_brand", Build.BRAND);
        header.put("device_model", Build.MODEL);
        return header;
    }
}
