// Stand-in for the Volcengine ByteRTC SDK: EglRenderer's lambda accessors.
package com.bytedance.realx.video;

import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public interface FrameListener {
    }

    public static void d(EglRenderer renderer, EglBase.Context context, int[] attributes) {
    }

    public static void g(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
    }
}
