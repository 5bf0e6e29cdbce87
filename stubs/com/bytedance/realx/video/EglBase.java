// Stand-in for the Volcengine ByteRTC SDK: EglBase and its context.
package com.bytedance.realx.video;

public class EglBase {
    public interface Context {
    }
}
