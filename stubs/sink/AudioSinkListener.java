// Stand-in for media3 (ExoPlayer): AudioSink.Listener.
package sink;

public interface AudioSinkListener {
}
