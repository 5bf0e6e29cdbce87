package com.caltetro.wedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import app.plugin.tasks.JPushBridge;
import cn.jpush.android.api.JPushInterface;
import engine.BackgroundEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The four push jobs through the channels, the JPush stand-in and the receivers. */
@RunWith(RobolectricTestRunner.class)
public class WedoJPushTest {
    private static final String FG = "com.caltetro.wedo/jpush";
    private static final String BG = "com.caltetro.wedo/jpush_background";
    private final List<String> toDart = new ArrayList<>();
    private Application app;
    private ActivityController<MainActivity> controller;
    private String binding;

    @Before
    public void start() {
        // A fresh process: the bridge and the SDK keep their state in statics.
        JPushBridge.INSTANCE.setJpushInitialized(false);
        JPushBridge.INSTANCE.setBackgroundPending(false);
        JPushBridge.foregroundReady = false;
        JPushBridge.pendingSink = null;
        JPushBridge.currentMessageId = null;
        JPushBridge.currentSource = null;
        JPushInterface.initialized = false;
        DartExecutor.running.clear();
        DartExecutor.dartSide = (channel, method, arguments, reply) -> toDart.add(channel + " " + method);
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Calls Dart's way and returns the reply: the value, or the error code. */
    private Object call(String channel, String method, Object args) {
        Object[] reply = {"no reply"};
        DartExecutor.serving(channel, controller.get().getFlutterEngine().getDartExecutor()).call(channel, method, args, new MethodChannel.Result() {
            @Override public void success(Object result) { reply[0] = result; }
            @Override public void error(String code, String message, Object details) { reply[0] = code; }
            @Override public void notImplemented() { reply[0] = "notImplemented"; }
        });
        ShadowLooper.idleMainLooper();
        return reply[0];
    }

    private Map<?, ?> prepare() {
        Map<?, ?> status = (Map<?, ?>) call(FG, "prepare", Map.of("account", "alice_01", "consent", true));
        binding = (String) status.get("bindingId");
        return status;
    }

    /** The push server's side: a custom message for alice_01, padded to the given UTF-8 size. */
    private boolean push(String type, int bytes) throws Exception {
        JSONObject message = new JSONObject().put("type", type).put("bindingId", binding).put("targetAccount", "alice_01");
        String text = message.put("pad", "").toString();
        text = message.put("pad", "x".repeat(Math.max(0, bytes - text.length()))).toString();
        boolean sent = JPushInterface.deliverCustomMessage(app, text);
        ShadowLooper.idleMainLooper();
        return sent;
    }

    private String nextId(String channel) {
        Object next = call(channel, "next", null);
        return next == null ? null : (String) ((Map<?, ?>) next).get("id");
    }

    private void register(String registrationId) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, registrationId));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void consentRegistrationAndStop() throws Exception {
        // Only a Boolean true and a well-formed account count.
        assertEquals("JPUSH_CONSENT", call(FG, "prepare", Map.of("account", "alice_01", "consent", "true")));
        assertEquals("JPUSH_CONSENT", call(FG, "prepare", Map.of("account", "alice 01", "consent", true)));
        // Without consent push is off, and a reported id is not stored.
        assertFalse(push("MATCH", 0));
        register("early-id");
        assertEquals("", ((Map<?, ?>) call(FG, "binding", null)).get("registrationId"));

        Map<?, ?> status = prepare();
        assertEquals(32, binding.length());
        assertFalse(((String) status.get("registrationId")).isEmpty());
        register("later-id");
        assertEquals("later-id", ((Map<?, ?>) call(FG, "binding", null)).get("registrationId"));
        // The same account keeps its binding.
        assertEquals(binding, prepare().get("bindingId"));

        // A new process: the provider starts the SDK, as consent is stored.
        JPushInterface.initialized = false;
        Robolectric.setupContentProvider(WedoJPushPrivacyProvider.class);
        assertTrue(push("MATCH", 0));

        assertNull(call(FG, "stop", null));
        assertEquals("", ((Map<?, ?>) call(FG, "binding", null)).get("bindingId"));
        assertFalse(push("MATCH", 0));
    }

    @Test
    public void intakeAnnouncesQueuedMessagesAndHoldsTheirBroadcasts() throws Exception {
        prepare();
        assertNull(call(FG, "ready", null));
        toDart.clear();
        push("MATCH", 0);
        assertEquals(List.of(FG + " messagesAvailable"), toDart);
        // The broadcast stays open 8 s, or until the queue is drained.
        assertEquals(1, JPushBridge.wakeupNotifier.pendingTasks.size());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(JPushBridge.wakeupNotifier.pendingTasks.isEmpty());

        // 4000 UTF-8 bytes pass, 4001 do not.
        push("NOTE", 4000);
        push("NOTE", 4001);
        assertEquals(2, JPushBridge.loadQueue(app).length());
        assertEquals(1, JPushBridge.wakeupNotifier.pendingTasks.size());
        call(FG, "ack", Map.of("id", nextId(FG)));
        call(FG, "ack", Map.of("id", nextId(FG)));
        assertNull(nextId(FG));
        assertTrue(JPushBridge.wakeupNotifier.pendingTasks.isEmpty());
    }

    @Test
    public void theForegroundHoldsOneMessageUntilAckReleaseOrItsEnd() throws Exception {
        prepare();
        push("MATCH", 0);
        push("NOTE", 0);
        toDart.clear();
        call(FG, "ready", null);
        assertEquals(List.of(FG + " messagesAvailable"), toDart);
        String first = nextId(FG);
        assertNull(nextId(FG));
        call(FG, "release", null);
        assertEquals(first, nextId(FG));
        call(FG, "ack", Map.of("id", first));
        String second = nextId(FG);
        assertNotNull(second);
        // The hold of a destroyed activity is dropped, so the background engine gets the message.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        call(BG, "ready", null);
        assertEquals(second, nextId(BG));
    }

    @Test
    public void aBackgroundEngineDrainsTheQueueWhileNoForegroundIsReady() throws Exception {
        prepare();
        push("MATCH", 0);
        BackgroundEngine engine = JPushBridge.pendingSink;
        assertNotNull(engine);
        toDart.clear();
        call(BG, "ready", null);
        assertEquals(List.of(BG + " messagesAvailable"), toDart);
        String first = nextId(BG);
        // While the background holds a message, the foreground gets none and nothing is announced.
        assertNull(nextId(FG));
        push("NOTE", 0);
        assertEquals(1, toDart.size());
        call(BG, "ack", Map.of("id", first));
        nextId(BG);
        // release ends the engine; the message stays queued.
        call(BG, "release", null);
        assertNull(JPushBridge.pendingSink);
        assertEquals("notImplemented", call(BG, "binding", null));
        assertEquals(1, JPushBridge.loadQueue(app).length());

        // A new engine 30 s later: the first engine's watchdog passes it by, its own ends it.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        push("MATCH", 0);
        assertTrue(JPushBridge.pendingSink != null && JPushBridge.pendingSink != engine);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(call(BG, "binding", null) instanceof Map);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("notImplemented", call(BG, "binding", null));
        toDart.clear();
        call(FG, "ready", null);
        assertEquals(List.of(FG + " messagesAvailable"), toDart);
    }
}
