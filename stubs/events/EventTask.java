// Stand-in for media3 (ExoPlayer): an audio sink event posted to its handler.
package events;

public class EventTask implements Runnable {
    public EventTask(Object listener, int kind) {
    }

    @Override
    public void run() {
    }
}
