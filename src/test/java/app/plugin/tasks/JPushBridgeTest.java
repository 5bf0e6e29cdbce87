/*
 * Exercises JPushBridge's static handleCall and message checks under Robolectric, using the
 * application context and no manifest. Each test first clears the static hold fields, then sends a
 * prepare call that grants consent for one account and returns the binding id that valid messages
 * must carry. Queues are written directly with saveQueue and read back with loadQueue, so the
 * tests can see what the "next", "ack" and "release" calls did to the stored array.
 */
package app.plugin.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** The push queue's rules: which messages are valid, the one-at-a-time hold, the day-old drop. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class JPushBridgeTest {
    /**
     * A lowercase id for WALL_UPDATE messages; the uppercase form of the same id is refused, so
     * the check is case-sensitive.
     */
    private static final String EVENT = "0f8fad5b-d9cb-469f-a165-70867728950e";
    private Context context;
    private String binding;

    /** The last reply of a call. */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        String error;

        @Override public void success(Object result) { value = result; }
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void notImplemented() { error = "notImplemented"; }
    }

    /**
     * The reply is read right after handleCall returns, so these tests expect the bridge to answer
     * synchronously.
     */
    private Reply call(String source, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        JPushBridge.handleCall(context, source, method, args, reply);
        return reply;
    }

    @Before
    public void prepare() {
        context = RuntimeEnvironment.getApplication();
        // The hold lives in static fields that outlive a test instance, so clearing them keeps a
        // message held in one test from blocking "next" in the following one.
        JPushBridge.currentMessageId = null;
        JPushBridge.currentSource = null;
        Map<String, Object> args = new HashMap<>();
        args.put("account", "alice_01");
        args.put("consent", true);
        // Consent for alice_01 yields a bindingId, which message() stamps on every built message;
        // the first test checks that it has 32 characters.
        binding = (String) ((Map<?, ?>) call("foreground", "prepare", args).value).get("bindingId");
    }

    private JSONObject message(String type) throws Exception {
        return new JSONObject().put("type", type).put("bindingId", binding).put("targetAccount", "alice_01");
    }

    /**
     * receivedAt is set age milliseconds in the past, so an age of 86,400,000 plus 60,000 puts an
     * entry one minute past a day old.
     */
    private JSONObject entry(String id, long age, JSONObject data) throws Exception {
        return new JSONObject().put("id", id).put("receivedAt", System.currentTimeMillis() - age).put("data", data);
    }

    @Test
    public void validMessagesNeedTheBindingAndTheirOwnFields() throws Exception {
        assertEquals(32, binding.length());
        assertTrue(JPushBridge.isValidMessage(context, message("MATCH")));
        // Each of these changes one field: a different targetAccount or a wrong bindingId makes an
        // otherwise valid MATCH invalid.
        assertFalse(JPushBridge.isValidMessage(context, message("MATCH").put("targetAccount", "bob")));
        assertFalse(JPushBridge.isValidMessage(context, message("MATCH").put("bindingId", "x")));
        JSONObject wall = new JSONObject().put("type", "WALL_UPDATE").put("bindingId", binding).put("eventId", EVENT);
        assertTrue(JPushBridge.isValidMessage(context, wall));
        // WALL_UPDATE is matched by eventId instead of targetAccount, and carrying a targetAccount
        // makes it invalid.
        assertFalse(JPushBridge.isValidMessage(context, new JSONObject(wall.toString()).put("eventId", EVENT.toUpperCase())));
        assertFalse(JPushBridge.isValidMessage(context, new JSONObject(wall.toString()).put("targetAccount", "alice_01")));
        // After stop there is no consent, so nothing is valid.
        call("foreground", "stop", null);
        assertFalse(JPushBridge.isValidMessage(context, message("MATCH")));
    }

    @Test
    public void oneMessageIsHeldUntilItsHolderAcksOrReleasesIt() throws Exception {
        // Order matters: "next" scans from the front, so it must pass the stale and invalid
        // entries before it returns "first", while "second" waits behind the hold.
        JSONArray queue = new JSONArray()
                .put(entry("stale", 86_400_000L + 60_000L, message("MATCH")))
                .put(entry("invalid", 0, message("MATCH").put("targetAccount", "bob")))
                .put(entry("first", 1000, message("MATCH")))
                .put(entry("second", 0, message("NOTE")));
        JPushBridge.saveQueue(context, queue);

        Map<?, ?> next = (Map<?, ?>) call("foreground", "next", null).value;
        assertEquals("first", next.get("id"));
        assertEquals("MATCH", ((Map<?, ?>) next.get("data")).get("type"));
        // The day-old and the invalid entries were dropped on the way; the held one stays queued.
        assertEquals(2, JPushBridge.loadQueue(context).length());
        // While a message is held, a further "next" answers null instead of the following entry.
        assertNull(call("foreground", "next", null).value);

        // Another source, or another id, cannot ack or release the hold.
        Map<String, Object> ack = new HashMap<>();
        ack.put("id", "first");
        // The hold belongs to the foreground source, so background's ack of the right id and its
        // release are both ignored, and the next call still answers null.
        call("background", "ack", ack);
        call("background", "release", null);
        assertNull(call("foreground", "next", null).value);

        // Release keeps the message for the next call; ack removes it.
        call("foreground", "release", null);
        assertEquals("first", ((Map<?, ?>) call("foreground", "next", null).value).get("id"));
        call("foreground", "ack", ack);
        // After the ack only "second" is left in the stored queue, and the hold is gone, so "next"
        // hands it out.
        assertEquals(1, JPushBridge.loadQueue(context).length());
        assertEquals("second", ((Map<?, ?>) call("foreground", "next", null).value).get("id"));
    }
}
