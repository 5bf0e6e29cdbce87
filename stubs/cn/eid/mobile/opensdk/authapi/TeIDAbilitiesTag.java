// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk); TeIDAuthEngine holds the carrier setting.
package cn.eid.mobile.opensdk.authapi;

public class TeIDAbilitiesTag {
    public String getMeaning() {
        return null;
    }

    public long getIndex() {
        return 0;
    }
}
