// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): no eID carrier is present here.
package cn.eid.mobile.opensdk.authapi;

public enum TeIDType {
}
