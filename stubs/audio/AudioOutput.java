// Stand-in for media3 (ExoPlayer): DefaultAudioSink's shared AudioTrack release state.
package audio;

import java.util.concurrent.ExecutorService;

public class AudioOutput {
    public static final Object releaseLock = new Object();
    public static int pendingReleases;
    public static ExecutorService releaseExecutor;
}
