// Stand-in for the face SDK's camera report sampler: bound to a camera and a key, it takes every
// tenth frame offered.
package com.tencent.cloud.huiyansdkface.facelight.process;

import android.hardware.Camera;

public class FrameSampler {
    public Camera camera;
    public String key;
    public int offered;
    public int sampled;

    public void a(Camera camera, String key) {
        this.camera = camera;
        this.key = key;
    }

    /** Whether the next frame is wanted. */
    public boolean b() {
        return camera != null && offered++ % 10 == 0;
    }

    public void a(byte[] frame) {
        sampled++;
    }
}
