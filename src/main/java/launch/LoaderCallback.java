package launch;

import android.content.Context;

import app.plugin.tasks.CleanupTask;
import app.plugin.tasks.JPushBridge;

import engine.BackgroundEngine;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import startup.AppLoader;

/**
 * Runs once the Flutter loader is ready (kind 5): starts a background engine for queued pushes.
 * Its channel serves JPushBridge as the "background" source, and a watchdog ends the engine if
 * the background side never flushes.
 */
public final class LoaderCallback implements Runnable {
    public static final String CHANNEL = "com.caltetro.wedo/jpush_background";
    public static final String ENTRYPOINT = "jpushBackgroundMain";
    public static final long WATCHDOG_MS = 60_000L;

    public final Context context;
    public final AppLoader loader;
    public final int kind;

    public LoaderCallback(Context context, AppLoader loader, int kind) {
        this.context = context;
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Several loader starts can be queued before the first one runs; only one engine is made.
        if (JPushBridge.pendingSink != null) {
            return;
        }
        FlutterEngine flutterEngine = new FlutterEngine(context);
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        channel.setHandler((call, result) ->
                JPushBridge.handleCall(context, "background", call.method, call.arguments, result));
        BackgroundEngine sink = new BackgroundEngine(flutterEngine);
        JPushBridge.backgroundChannel = channel;
        JPushBridge.pendingSink = sink;
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                new DartExecutor.DartEntrypoint(loader.findAppBundlePath(), ENTRYPOINT));
        JPushBridge.mainHandler.postDelayed(new CleanupTask(sink, context, 0), WATCHDOG_MS);
    }
}
