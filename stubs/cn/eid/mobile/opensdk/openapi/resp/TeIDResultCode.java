// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): no eID carrier is present here.
package cn.eid.mobile.opensdk.openapi.resp;

public enum TeIDResultCode {
    RC_00(0);

    private final long index;

    TeIDResultCode(long index) {
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    /**
     * The code with this index, or null for an index no code has.
     */
    public static TeIDResultCode getEnum(long index) {
        for (TeIDResultCode code : values()) {
            if (code.index == index) {
                return code;
            }
        }
        return null;
    }
}
