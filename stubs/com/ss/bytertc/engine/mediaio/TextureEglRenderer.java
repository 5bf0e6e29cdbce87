// Stand-in for the Volcengine ByteRTC SDK: TextureEglRenderer's lambda accessor.
package com.ss.bytertc.engine.mediaio;

public class TextureEglRenderer {
    public static void j(TextureEglRenderer renderer, com.bytedance.realx.video.VideoFrame frame, CountDownLatchI420Buffer buffer) {
    }
}
