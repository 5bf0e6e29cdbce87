// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): no eID carrier is present here. Every
// call fails with a result code other than RC_00, and the last error says why.
package cn.eid.mobile.opensdk.openapi;

import android.content.Context;

import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;

public class TeIDSignEngine {
    private static final long NOT_AVAILABLE = 1;

    public static TeIDSignEngine eID_GetInstance(Context context) {
        return new TeIDSignEngine();
    }

    public long eID_GetInfo(ReqParams params, StringResult result) {
        return NOT_AVAILABLE;
    }

    public long eID_PerformSign(String packet, StringResult result) {
        return NOT_AVAILABLE;
    }

    public String eID_GetLastError() {
        return "no eID carrier on this device";
    }
}
