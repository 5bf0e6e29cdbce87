// Stand-in for the Flutter engine's BinaryMessenger: carries method calls between the app's
// channels and the Dart side (played by the host runner) as plain objects, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, String method, Object arguments, MethodChannel.Result reply);
}
