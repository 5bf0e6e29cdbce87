// Stand-in for the npth crash SDK's queue of messages waiting for a handler.
package dispatch;

import android.os.Handler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageQueue {
    public final Queue frontMessages = new ConcurrentLinkedQueue();
    public final Queue delayedMessages = new ConcurrentLinkedQueue();
    public Handler handler;
}
