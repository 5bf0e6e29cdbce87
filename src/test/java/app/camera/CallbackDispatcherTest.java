/*
 * Runs a CallbackDispatcher for case 11 on its own thread against a queue that holds one obtained
 * message, with no handler set.
 */
package app.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import dispatch.MessageQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class CallbackDispatcherTest {
    /** Case 11, the queue's flush, before any handler is set: it returns with the queue empty. */
    @Test
    public void flushWithoutAHandlerReturns() throws Exception {
        MessageQueue queue = new MessageQueue();
        queue.frontMessages.add(Message.obtain());
        // The dispatcher is a Runnable. A daemon thread and a 10 second join turn a flush that
        // never returns into a failed isAlive check instead of a stuck test run.
        Thread flush = new Thread(new CallbackDispatcher(queue, 11));
        flush.setDaemon(true);
        flush.start();
        flush.join(10000);
        assertFalse(flush.isAlive());
        assertTrue(queue.frontMessages.isEmpty());
    }
}
