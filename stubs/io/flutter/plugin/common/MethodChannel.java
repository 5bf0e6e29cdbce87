// Stand-in for Flutter's MethodChannel, with the member names the app calls.
package io.flutter.plugin.common;

public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /**
     * Unlike Flutter's invokeMethod, this passes the arguments on as plain objects, with no codec
     * encoding.
     */
    public void send(String method, Object arguments, Result reply) {
        messenger.send(name, method, arguments, reply);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
