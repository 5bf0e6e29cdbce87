// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk). The setting `carrier` names this device's
// eID carrier (null: the device has none, as a device without one answers); eID_Create opens eID
// on it. Every call answers from that state: RC_00, or RC_01 with no carrier and RC_02 while eID is
// not opened, and the last error says why.
package cn.eid.mobile.opensdk.authapi;

import android.content.Context;

public class TeIDAuthEngine {
    /** The id of the device's eID carrier, or null when it has none. */
    public static String carrier = null;
    /** Whether eID has been opened on the carrier. */
    public static boolean opened = false;

    private String lastError = "";

    public static TeIDAuthEngine eID_GetInstance(Context context) {
        return new TeIDAuthEngine();
    }

    public long eID_Create(ReqParams params) {
        long code = check(false);
        if (code == 0) {
            opened = true;
        }
        return code;
    }

    public long eID_GeteIDAppReqCode(ReqParams params, StringResult result) {
        return check(true);
    }

    public long eID_GeteIDAppReqCode(TeIDStatus status, StringResult result) {
        return check(true);
    }

    public long eID_GeteIDStatusList(ReqParams params, TeIDStatusList list) {
        long code = check(false);
        if (code == 0) {
            list.statusList.add(new TeIDStatus(carrier));
        }
        return code;
    }

    public String eID_GetLastError() {
        return lastError;
    }

    /** 0, or the code of the first thing missing: a carrier, then (if asked) an opened eID. */
    private long check(boolean needOpened) {
        if (carrier == null) {
            lastError = "no eID carrier on this device";
            return TeIDResultCode.RC_01.getIndex();
        }
        if (needOpened && !opened) {
            lastError = "eID is not opened on carrier " + carrier;
            return TeIDResultCode.RC_02.getIndex();
        }
        lastError = "";
        return TeIDResultCode.RC_00.getIndex();
    }
}
