// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk); TeIDAuthEngine holds the carrier setting.
package cn.eid.mobile.opensdk.openapi.req;

public class ReqParams {
    public String serviceId;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
