// Stand-in for the face SDK's preview frame collector: the preview geometry and the last frame.
package com.tencent.cloud.huiyansdkface.facelight.process;

import com.tencent.cloud.huiyansdkface.wecamera.preview.a_2;

public class FrameCollector {
    public int width;
    public int height;
    public int rotate;
    public byte[] lastFrame;
    public int count;

    public void a(int width, int height, int rotate) {
        this.width = width;
        this.height = height;
        this.rotate = rotate;
    }

    public void a(a_2 frame) {
        lastFrame = frame.b();
        count++;
    }
}
