package engine;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The headless Flutter engine that drains the push queue while no foreground UI is ready.
 * JPushBridge keeps it as pendingSink until the background side is done, then ends it.
 */
public final class BackgroundEngine {
    public final FlutterEngine engine;
    private boolean ended;

    public BackgroundEngine(FlutterEngine engine) {
        this.engine = engine;
    }

    /** Destroys the engine; a second call does nothing. */
    public void end() {
        if (!ended) {
            ended = true;
            engine.destroy();
        }
    }
}
