// Stand-in for the face SDK toolkit's encrypted payload: the data and its wrapped key.
package com.tencent.kyc.toolkit;

public class WrapperInfo {
    private final byte[] wrapperData;
    private final byte[] wrapperKey;

    public WrapperInfo(byte[] wrapperData, byte[] wrapperKey) {
        this.wrapperData = wrapperData;
        this.wrapperKey = wrapperKey;
    }

    public byte[] getWrapperData() { return wrapperData; }

    public byte[] getWrapperKey() { return wrapperKey; }
}
