// Stand-in for flutter_webrtc: AnyThreadResult's error accessor.
package com.cloudwebrtc.webrtc.utils;

public class AnyThreadResult {
    public static void a(AnyThreadResult result, String code, String message, Object details) {
    }
}
