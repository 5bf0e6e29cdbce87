// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): the info of an eID carrier.
package cn.eid.mobile.opensdk.authapi;

public class TeIDInfo {
    private final String idcarrier;

    public TeIDInfo(String idcarrier) {
        this.idcarrier = idcarrier;
    }

    public String toJSONString() {
        return "{\"idcarrier\":\"" + idcarrier + "\"}";
    }

    public String getIdcarrier() {
        return idcarrier;
    }
}
