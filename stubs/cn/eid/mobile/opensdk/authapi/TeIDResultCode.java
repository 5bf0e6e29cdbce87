// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): no eID carrier is present here.
package cn.eid.mobile.opensdk.authapi;

public enum TeIDResultCode {
    RC_00(0);

    private final long index;

    TeIDResultCode(long index) {
        this.index = index;
    }

    public long getIndex() {
        return index;
    }
}
