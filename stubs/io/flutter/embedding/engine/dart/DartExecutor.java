// Stand-in for the Flutter engine's DartExecutor. It keeps the handler of each channel name; the
// Dart side (the host runner) calls them through call(...), and what the app sends to Dart goes
// to the DartSide that the runner set.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** Executors of the engines not yet destroyed, oldest first. */
    public static final List<DartExecutor> running = new ArrayList<>();

    /** The entrypoint this executor was started with; the stand-in runs no Dart code. */
    public DartEntrypoint entrypoint;

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public DartExecutor() {
        running.add(this);
    }

    /** The given executor if it serves the channel, else the newest running one that does. */
    public static DartExecutor serving(String channel, DartExecutor first) {
        for (int i = running.size() - 1; i >= 0 && !first.handlers.containsKey(channel); i--) {
            if (running.get(i).handlers.containsKey(channel)) {
                return running.get(i);
            }
        }
        return first;
    }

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
