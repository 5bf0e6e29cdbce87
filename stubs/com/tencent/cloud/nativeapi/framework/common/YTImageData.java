// Stand-in for the face detection library's image: an NV21 frame with its size.
package com.tencent.cloud.nativeapi.framework.common;

public class YTImageData {
    public final byte[] imgData;
    public final int width;
    public final int height;

    public YTImageData(byte[] imgData, int width, int height) {
        this.imgData = imgData;
        this.width = width;
        this.height = height;
    }
}
