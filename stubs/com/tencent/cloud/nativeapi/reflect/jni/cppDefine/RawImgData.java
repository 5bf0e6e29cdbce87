// Stand-in for the reflect check's raw image: the face luma under the last colour.
package com.tencent.cloud.nativeapi.reflect.jni.cppDefine;

public class RawImgData {
    public final int luma;

    public RawImgData(int luma) {
        this.luma = luma;
    }
}
