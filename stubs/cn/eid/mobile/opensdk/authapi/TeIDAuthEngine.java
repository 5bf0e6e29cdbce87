// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): no eID carrier is present here. Every
// call fails with a result code other than RC_00, and the last error says why.
package cn.eid.mobile.opensdk.authapi;

import android.content.Context;

public class TeIDAuthEngine {
    private static final long NOT_AVAILABLE = 1;

    public static TeIDAuthEngine eID_GetInstance(Context context) {
        return new TeIDAuthEngine();
    }

    public long eID_Create(ReqParams params) {
        return NOT_AVAILABLE;
    }

    public long eID_GeteIDAppReqCode(ReqParams params, StringResult result) {
        return NOT_AVAILABLE;
    }

    public long eID_GeteIDAppReqCode(TeIDStatus status, StringResult result) {
        return NOT_AVAILABLE;
    }

    public long eID_GeteIDStatusList(ReqParams params, TeIDStatusList list) {
        return NOT_AVAILABLE;
    }

    public String eID_GetLastError() {
        return "no eID carrier on this device";
    }
}
