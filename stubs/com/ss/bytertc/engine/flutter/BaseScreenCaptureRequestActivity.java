// Stand-in for the ByteRTC Flutter plugin: the screen-capture request's lambda accessor.
package com.ss.bytertc.engine.flutter;

import android.content.Intent;

public class BaseScreenCaptureRequestActivity {
    public static void a(com.ss.bytertc.engine.RTCEngine engine, com.ss.bytertc.engine.data.ScreenMediaType type, Intent data) {
    }
}
