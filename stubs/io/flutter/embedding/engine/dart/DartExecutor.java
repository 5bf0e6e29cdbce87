// Stand-in for the Flutter engine's DartExecutor. It keeps the handler of each channel name; the
// Dart side (the host runner) calls them through call(...), and what the app sends to Dart goes
// to the DartSide that the runner set.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** Receives every call the app makes to Dart. */
    public interface DartSide {
        void onMessage(String channel, String method, Object arguments, MethodChannel.Result reply);
    }

    /** A Dart function to run and the bundle it comes from. */
    public static final class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    public static DartSide dartSide;

    /** The entrypoint this executor was started with; the stand-in runs no Dart code. */
    public DartEntrypoint entrypoint;

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, String method, Object arguments, MethodChannel.Result reply) {
        DartSide side = dartSide;
        if (side != null) {
            side.onMessage(channel, method, arguments, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }

    /** A call from Dart; a channel with no handler answers notImplemented, as the engine does. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
