// Stand-in for the reflect check's data: the colours shown and the face's luma under each.
package com.tencent.cloud.nativeapi.reflect;

public class ReflectionData {
    public final int[] colors;
    public final int[] lumas;

    public ReflectionData(int[] colors, int[] lumas) {
        this.colors = colors;
        this.lumas = lumas;
    }
}
