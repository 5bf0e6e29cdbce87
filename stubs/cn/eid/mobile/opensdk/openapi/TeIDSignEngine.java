// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): signing with the eID of the carrier that
// authapi.TeIDAuthEngine's setting names. Both calls need that eID opened (else RC_01 / RC_02, as
// the auth engine answers); the info is the carrier and service id, and a signature is the
// HMAC-SHA256 of the packet under a key the carrier id gives, in Base64.
package cn.eid.mobile.opensdk.openapi;

import android.content.Context;
import android.util.Base64;

import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.openapi.req.ReqParams;
import cn.eid.mobile.opensdk.openapi.resp.StringResult;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TeIDSignEngine {
    private String lastError = "";

    public static TeIDSignEngine eID_GetInstance(Context context) {
        return new TeIDSignEngine();
    }

    public long eID_GetInfo(ReqParams params, StringResult result) {
        long code = check();
        if (code == 0) {
            result.data = Base64.encodeToString((TeIDAuthEngine.carrier + ";" + params.serviceId)
                    .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return code;
    }

    public long eID_PerformSign(String packet, StringResult result) {
        long code = check();
        if (code == 0) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(TeIDAuthEngine.carrier.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                result.data = Base64.encodeToString(mac.doFinal(packet.getBytes(StandardCharsets.UTF_8)),
                        Base64.NO_WRAP);
            } catch (Exception e) {
                lastError = e.toString();
                return TeIDResultCode.RC_02.getIndex();
            }
        }
        return code;
    }

    public String eID_GetLastError() {
        return lastError;
    }

    private long check() {
        if (TeIDAuthEngine.carrier == null) {
            lastError = "no eID carrier on this device";
            return TeIDResultCode.RC_01.getIndex();
        }
        if (!TeIDAuthEngine.opened) {
            lastError = "eID is not opened on carrier " + TeIDAuthEngine.carrier;
            return TeIDResultCode.RC_02.getIndex();
        }
        lastError = "";
        return TeIDResultCode.RC_00.getIndex();
    }
}
