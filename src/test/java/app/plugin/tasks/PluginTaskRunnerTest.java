/*
 * Runs PluginTaskRunner through its two constructors. One takes a raw push message, a TaskSupplier
 * holding a PushBroadcastTask, the context and 0. The other takes an EventScheduler, a
 * TransportRoute, an error callback and an EventRecord. The push tests set up consent and a
 * binding with JPushBridge's prepare call and mark the foreground ready, then check the stored
 * queue through loadQueue.
 */
package app.plugin.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import runtime.EventRecord;
import runtime.TransportRoute;
import scheduling.EventScheduler;

/**
 * Kind 0, the push intake: what it refuses (the broadcast is then released) and the queue's cap;
 * kind 23, an event's scheduling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class PluginTaskRunnerTest {
    private Context context;
    private String binding;

    @Before
    public void prepare() {
        context = RuntimeEnvironment.getApplication();
        Map<String, Object> args = new HashMap<>();
        args.put("account", "alice");
        args.put("consent", true);
        // The prepare reply is captured in a one-element array because the anonymous Result can
        // only change the contents of an effectively final local.
        final Object[] status = new Object[1];
        JPushBridge.handleCall(context, "foreground", "prepare", args, new MethodChannel.Result() {
            @Override public void success(Object result) { status[0] = result; }
            @Override public void error(String code, String message, Object details) { }
            @Override public void notImplemented() { }
        });
        binding = (String) ((Map<?, ?>) status[0]).get("bindingId");
        // Announcements go to a ready foreground with no channel, so no background engine starts.
        JPushBridge.foregroundReady = true;
    }

    /** Runs the intake on a message; true if it was refused (its held broadcast released). */
    private boolean refused(String message) {
        // The hold task's supplier holds a task that is already finished; after run, the hold
        // task's finished flag shows whether the intake let it go, which happens on refusal.
        PushBroadcastTask released = new PushBroadcastTask(JPushBridge.wakeupNotifier, null);
        released.finished = true;
        PushBroadcastTask hold = new PushBroadcastTask(JPushBridge.wakeupNotifier, new TaskSupplier(released, 0));
        // run() is called directly, so the intake completes on the test thread before the flag and
        // the queue are read.
        new PluginTaskRunner(message, new TaskSupplier(hold, 0), context, 0).run();
        return hold.finished;
    }

    private JSONObject message() throws Exception {
        return new JSONObject().put("type", "MATCH").put("bindingId", binding).put("targetAccount", "alice");
    }

    @Test
    public void refusesOversizedMalformedInvalidAndUntypedMessages() throws Exception {
        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 1400; i++) {
            wide.append('\u4e2d');
        }
        // 1,400 characters, but 4,200 UTF-8 bytes.
        assertTrue(refused(message().put("note", wide.toString()).toString()));
        assertTrue(refused("{not json"));
        assertTrue(refused(message().put("targetAccount", "bob").toString()));
        // An empty type counts as untyped and is refused, and none of these four refusals adds
        // anything to the queue.
        assertTrue(refused(message().put("type", "").toString()));
        assertEquals(0, JPushBridge.loadQueue(context).length());
        // 1,300 of the same characters, 3,900 UTF-8 bytes plus the surrounding JSON, are accepted
        // and queued, so the size limit falls between the two messages.
        assertFalse(refused(message().put("note", wide.substring(0, 1300)).toString()));
        assertEquals(1, JPushBridge.loadQueue(context).length());
    }

    @Test
    public void aFullQueueDropsItsOldestEntry() throws Exception {
        // 100 fresh entries fill the queue to its cap.
        JSONArray queue = new JSONArray();
        for (int i = 0; i < 100; i++) {
            queue.put(new JSONObject().put("id", "old" + i).put("receivedAt", System.currentTimeMillis()).put("data", message()));
        }
        JPushBridge.saveQueue(context, queue);
        // Accepting one more at the cap drops old0 from the front and appends the new entry, so
        // the length stays 100, old1 comes first and NEWEST last.
        assertFalse(refused(message().put("type", "NEWEST").toString()));
        JSONArray after = JPushBridge.loadQueue(context);
        assertEquals(100, after.length());
        assertEquals("old1", after.getJSONObject(0).getString("id"));
        assertEquals("NEWEST", after.getJSONObject(99).getJSONObject("data").getString("type"));
    }

    @Test
    public void anUnregisteredBackendIsReportedToTheScheduleCallback() {
        EventScheduler scheduler = new EventScheduler();
        // An empty registry means "cct" has no backend, so run reports an IllegalArgumentException
        // through the callback instead of throwing.
        scheduler.backendRegistry = new HashMap<>();
        TransportRoute route = new TransportRoute();
        route.backendName = "cct";
        Exception[] told = new Exception[1];
        new PluginTaskRunner(scheduler, route, e -> told[0] = e, new EventRecord()).run();
        assertTrue(told[0] instanceof IllegalArgumentException);
    }
}
