// Stand-in for flutter_webrtc: AnyThreadSink's error accessor.
package com.cloudwebrtc.webrtc.utils;

public class AnyThreadSink {
    public static void b(AnyThreadSink sink, String code, String message, Object details) {
    }
}
