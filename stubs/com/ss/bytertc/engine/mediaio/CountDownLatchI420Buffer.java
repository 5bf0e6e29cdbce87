// Stand-in for the Volcengine ByteRTC SDK: CountDownLatchI420Buffer.
package com.ss.bytertc.engine.mediaio;

public class CountDownLatchI420Buffer {
}
