// Stand-in for the Flutter engine: it runs no Dart code; its DartExecutor is the messenger that
// the app's channels use.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public void destroy() {
        DartExecutor.running.remove(dartExecutor);
    }
}
