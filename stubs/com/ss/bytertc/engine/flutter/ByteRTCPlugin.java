// Stand-in for the ByteRTC Flutter plugin: its lambda accessor.
package com.ss.bytertc.engine.flutter;

public class ByteRTCPlugin {
    public static void b(ByteRTCPlugin plugin, String method, io.flutter.plugin.common.MethodChannel.Result reply) {
    }
}
