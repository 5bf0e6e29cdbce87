// Stand-in for the Volcengine ByteRTC SDK: EglRenderer's lambda accessors.
package com.ss.bytertc.base.media;

import com.bytedance.realx.video.EglBase;

import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public interface FrameListener {
    }

    public static void b(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
    }

    public static void e(EglRenderer renderer, EglBase.Context context, int[] attributes) {
    }
}
