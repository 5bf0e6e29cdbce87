// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): no eID carrier is present here.
package cn.eid.mobile.opensdk.authapi;

public class TeIDStatus {
    public String getIssuer() {
        return null;
    }

    public TeIDType geteIDType() {
        return null;
    }

    public TeIDAbilitiesTag geteIDAbilitiesTag() {
        return null;
    }

    public TeIDInfo geteIDInfo() {
        return null;
    }
}
