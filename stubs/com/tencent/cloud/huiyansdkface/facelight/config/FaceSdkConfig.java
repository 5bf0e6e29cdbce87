// Stand-in for the face SDK's configuration, read from the Bundle given at start (keys below).
// Getters keep the SDK's short names where the face page calls them so.
package com.tencent.cloud.huiyansdkface.facelight.config;

import android.os.Bundle;

public class FaceSdkConfig {
    private final Bundle bundle;

    public FaceSdkConfig(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    private boolean flag(String key, boolean def) {
        return bundle.getBoolean(key, def);
    }

    private String text(String key, String def) {
        String value = bundle.getString(key);
        return value == null ? def : value;
    }

    /** The liveness check: "1" silent, "2" action, "3" silent then reflect ("liveType"). */
    public String getLiveType() { return text("liveType", "1"); }
    /** The actions of the action check, as action ids 0-2 ("actions"). */
    public String getActions() { return text("actions", "0"); }
    /** Whether the will (spoken/nod) step follows the liveness check ("willMode"). */
    public boolean isWillMode() { return flag("willMode", false); }
    /** Whether the face page records the session video ("videoUpload"). */
    public boolean isRecordVideo() { return flag("videoUpload", false); }
    public boolean isReflectMode() { return "3".equals(getLiveType()); }
    public boolean isFindFaceStep() { return flag("findFaceStep", true); }
    public long getRecordTime() { return bundle.getLong("recordTime", 2000L); }
    public boolean isCheckLoginStatus() { return flag("checkLoginStatus", false); }
    public String getCompareType() { return text("compareType", "idCard"); }
    public String getRetryTip() { return text("retryTip", "请回答问题"); }

    /** Wait for the native recording before the silent check ends. */
    public boolean C0() { return flag("waitNativeRecord", false); }
    /** Return the live image with the result. */
    public boolean E0() { return flag("returnImage", false); }
    /** Sample preview frames for the camera report. */
    public boolean I0() { return flag("sampleFrames", false); }
    /** A will video is required (and must be at least 50000 bytes). */
    public boolean L() { return flag("willVideoRequired", false); }
    /** Upload the will video when the will flag is "0". */
    public boolean T() { return flag("willVideoOnFlag", false); }
    /** Put the will video path into the result. */
    public boolean Y() { return flag("willVideoInResult", false); }
    /** Upload the will video with its check. */
    public boolean b0() { return flag("willVideoUpload", false); }
    /** Upload the will video without its check. */
    public boolean g0() { return flag("willVideoJustUpload", false); }
    /** The delay of the retry tips, in ms. */
    public long X() { return bundle.getLong("retryTipDelay", 3000L); }
    /** The tip when no answer was heard. */
    public String U() { return text("emptyAnswerTip", "没有听到回答"); }
    /** The tip when no nod was seen. */
    public String c0() { return text("nodRetryTip", "请点头确认"); }
    /** The reflect colour sequence, colours as #RRGGBB separated by commas. */
    public String d() { return text("colorData", "#FF0000,#00FF00,#0000FF,#FFFFFF"); }
    /** The colour mode, "black" or "custom". */
    public String e() { return text("colorMode", "custom"); }
    /** The customer's tip shown during liveness. */
    public String j() { return text("customerTipsInLive", ""); }
}
