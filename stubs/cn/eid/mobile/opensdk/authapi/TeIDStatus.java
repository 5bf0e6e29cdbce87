// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): the status of the device's eID carrier.
package cn.eid.mobile.opensdk.authapi;

import android.os.Build;

public class TeIDStatus {
    private final String carrier;

    public TeIDStatus(String carrier) {
        this.carrier = carrier;
    }

    public String getIssuer() {
        return Build.MANUFACTURER;
    }

    public TeIDType geteIDType() {
        return null;
    }

    public TeIDAbilitiesTag geteIDAbilitiesTag() {
        return null;
    }

    public TeIDInfo geteIDInfo() {
        return carrier == null ? null : new TeIDInfo(carrier);
    }
}
