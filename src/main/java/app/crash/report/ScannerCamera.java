package app.crash.report;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The zoom state of a barcode-scanner camera. The auto-zoom raises the ratio while it looks for a
 * code; a periodic task (zoomTask) puts it back to 1x once the camera has been idle for
 * options.resetThreshold ms. Reads and changes of the state are made under lock.
 */
public class ScannerCamera {
    public static final Logger LOG = new Logger("ScannerCamera");


    public final Object lock = new Object();
    public final AtomicBoolean closed = new AtomicBoolean();
    public final Options options;
    public int state;
    public float zoomRatio = 1.0f;
    public ZoomReason zoomReason;
    public ScheduledFuture<?> zoomTask;
    /** elapsedRealtime of the last zoom change. */
    public long lastZoomChange = SystemClock.elapsedRealtime();

    public ScannerCamera(Options options) {
        this.options = options;
    }

    /** Milliseconds since the zoom last changed. */
    public long getIdleTime() {
        synchronized (lock) {
            return SystemClock.elapsedRealtime() - lastZoomChange;
        }
    }

    /**
     * Sets the zoom ratio and why it changed, and restarts the idle time; then runs onApplied,
     * when given.
     */
    public void setZoom(float ratio, ZoomReason reason, Runnable onApplied) {
        synchronized (lock) {
            zoomRatio = ratio;
            zoomReason = reason;
            lastZoomChange = SystemClock.elapsedRealtime();
        }
        LOG.debug("zoom = " + ratio + " (" + reason + ")");
        if (onApplied != null) {
            onApplied.run();
        }
    }

    /** The auto-zoom settings. */
    public static final class Options {
        /** Idle time after which the zoom goes back to 1x, in ms. */
        public final long resetThreshold;

        public Options(long resetThreshold) {
            this.resetThreshold = resetThreshold;
        }
    }

    /** Debug log under one tag. */
    public static final class Logger {
        private final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            Log.d(tag, message);
        }
    }
}
