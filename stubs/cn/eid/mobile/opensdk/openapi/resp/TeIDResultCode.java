// Stand-in for the phone eID SDK (cn.eid.mobile.opensdk): RC_00 success, RC_01 no
// eID carrier, RC_02 eID not opened.
package cn.eid.mobile.opensdk.openapi.resp;

public enum TeIDResultCode {
    RC_00(0), RC_01(1), RC_02(2);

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
