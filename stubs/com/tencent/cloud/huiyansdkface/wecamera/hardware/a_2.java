// Stand-in for the camera library's opened camera: its preview parameters.
package com.tencent.cloud.huiyansdkface.wecamera.hardware;

import com.tencent.cloud.huiyansdkface.wecamera.preview.b_2;

public class a_2 {
    private final b_2 previewParameter;

    public a_2(b_2 previewParameter) {
        this.previewParameter = previewParameter;
    }

    public b_2 e() {
        return previewParameter;
    }
}
