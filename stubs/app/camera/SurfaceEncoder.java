// Stand-in for a MediaCodec surface-input encoder: its handler, codec and deferred work.
package app.camera;

import android.media.MediaCodec;
import android.os.Handler;

public class SurfaceEncoder {
    public Handler handler;
    public MediaCodec codec;

    public void runPending() {
    }

    public void runDeferred() {
    }
}
