// Stand-in for the Volcengine ByteRTC SDK: VideoFrame.
package com.bytedance.realx.video;

public class VideoFrame {
}
