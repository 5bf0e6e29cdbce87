// Stand-in for libwebrtc (org.webrtc): VideoFileRenderer's lambda accessor.
package org.webrtc;

public class VideoFileRenderer {
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
    }
}
