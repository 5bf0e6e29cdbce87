/*
 * Adds a unique_key string to a crash report, built from the app id, the body's crash_time and the
 * crash type. It does nothing without a body, a type, a positive time or a non-empty type name.
 */
package app.crash.report;

import android.text.TextUtils;

import com.apm.lite.CrashType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CrashKeys {

    public static void addUniqueKey(payload.ReportPayload report, tagging.CrashTags tags, CrashType crashType) {
        JSONObject json = (JSONObject) report.body;
        if (json == null || crashType == null) {
            return;
        }
        long crashTime = json.optLong("crash_time");
        String appId = com.apm.lite.f_2.d().a();
        if (crashTime <= 0 || TextUtils.isEmpty(crashType.getName())) {
            return;
        }
        try {
            // The key uses crashType's string form rather than getName; for example app id "42"
            // and time 1700 give android__42_1700_ followed by that string.
            String key = "android__" + appId + "_" + crashTime + "_" + crashType;
            // The key goes into the tags JSON when tags exist, or into the report body when they
            // don't; tags with a null json get no key at all.
            if (tags == null || tags.json != null) {
                (tags == null ? json : tags.json).put("unique_key", key);
            }
        } catch (JSONException e) {
            // A JSON failure only prints the trace, so the report is left without a key.
            e.printStackTrace();
        }
    }
}
