// Stand-in for the camera library's configuration in use: its preview size.
package com.tencent.cloud.huiyansdkface.wecamera.config;

public class a_2 {
    private final PreviewSize previewSize;

    public a_2(PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    public PreviewSize e() {
        return previewSize;
    }
}
