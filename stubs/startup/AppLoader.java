// Stand-in for Flutter's FlutterLoader: start() begins initialisation, and whenReady() runs the
// callback on the given handler once it has begun (the stand-in has nothing to load).
package startup;

import android.content.Context;
import android.os.Handler;

public final class AppLoader {
    private boolean started;

    public void start(Context context) {
        started = true;
    }

    public void whenReady(Context context, Handler handler, Runnable callback) {
        if (!started) {
            throw new IllegalStateException("start must be called before whenReady");
        }
        handler.post(callback);
    }

    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
