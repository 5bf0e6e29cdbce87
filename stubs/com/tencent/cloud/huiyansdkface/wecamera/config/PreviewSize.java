// Stand-in for the camera library's preview size: c() width, b() height.
package com.tencent.cloud.huiyansdkface.wecamera.config;

public class PreviewSize {
    private final int width;
    private final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int c() { return width; }

    public int b() { return height; }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
