/*
 * Starts a real MainActivity and calls its Flutter method channels through the DartExecutor the
 * way Dart would, then checks the replies and the effects on the shadowed system services. start
 * captures each message the app sends toward Dart into toDart, and restoreSdk puts back the SDK
 * level that some tests lower through reflection. call builds the argument map from key-value
 * pairs, adds the channel-name prefix, and idles the main looper, so a reply posted there is
 * already in the Reply when call returns.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;
import com.caltetro.wedo.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

/** The network (kind 2), update download (4), feedback (5) and notification settings (6) channels. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChannelsTest {
    /**
     * Read when the test instance is built, before any test changes SDK_INT, so restoreSdk can put
     * the real level back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * Each entry is the method name and its arguments as sent toward Dart. The network test
     * compares the whole list as a string.
     */
    private final List<String> toDart = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Keeps the last success value or error code. notImplemented is stored as that word, so tests
     * can assert on code alone.
     */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        String code;

        @Override public void success(Object result) { value = result; }
        @Override public void error(String errorCode, String errorMessage, Object details) { code = errorCode; }
        @Override public void notImplemented() { code = "notImplemented"; }
    }

    @Before
    public void start() {
        // dartSide is static, so each test points it at its own list before the activity is built.
        DartExecutor.dartSide = (channel, method, arguments, reply) -> toDart.add(method + " " + arguments);
        // windowFocusChanged(true) gives the window focus, which the feedback test needs for its
        // haptics.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void restoreSdk() {
        // SDK_INT is a static field shared by every test in the JVM. Without this reset, a later
        // test would run at the lowered level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private Reply call(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException
        // at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().call("com.caltetro.wedo/" + channel, method, args, reply);
        // Handlers may answer from posted tasks, so the looper is idled before the reply is
        // returned.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    @Test
    public void networkTypeFollowsConnectivityAndChangesReachDartUntilDestroy() {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        // The default active network reports mobile and not unmetered Wi-Fi.
        assertEquals("mobile", call("network", "getNetworkType").value);
        assertEquals(false, call("network", "isWifiUnmetered").value);

        // Robolectric tells the registered callbacks of each change; an unchanged type is not resent.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Setting capabilities on the active network notifies the app's callback, which sends
        // networkChanged wifi.
        shadowOf(manager).setNetworkCapabilities(network, wifi);
        assertEquals("wifi", call("network", "getNetworkType").value);
        // Adding NOT_METERED changes what the callback sends to wifi_unmetered, while
        // getNetworkType still answers wifi.
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(manager).setNetworkCapabilities(network, wifi);
        assertEquals(true, call("network", "isWifiUnmetered").value);
        shadowOf(manager).setNetworkCapabilities(network, wifi);
        ShadowLooper.idleMainLooper();
        assertEquals("[networkChanged wifi, networkChanged wifi_unmetered]", toDart.toString());

        // Destroying the activity must unregister every network callback and leave the shadow's
        // list empty.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void updateDownloadIsStoredTrackedAndClearedByArtifactAndRelease() {
        // An ftp URL gets the SYSTEM_UPDATE_DOWNLOAD error, while the http URL below is accepted.
        assertEquals("SYSTEM_UPDATE_DOWNLOAD", call("update_download", "start", "url", "ftp://host/a.apk").code);
        // The value returned is the DownloadManager id, which the shadow uses to find the queued
        // request.
        long id = (Long) call("update_download", "start", "url", "http://127.0.0.1:1/a.apk", "name", "a.apk",
                "artifact", "a1", "release", "2.0").value;
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        // Marks the queued request successful, so progress for artifact a1 reports success and the
        // stored release.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Map<?, ?> progress = (Map<?, ?>) call("update_download", "progress", "artifact", "a1").value;
        assertEquals(true, progress.get("success"));
        assertEquals("2.0", progress.get("release"));
        // Progress is keyed by the artifact the download started with, so a2 is not found.
        assertEquals(false, ((Map<?, ?>) call("update_download", "progress", "artifact", "a2").value).get("found"));

        // Another artifact leaves the download; its own finish drops it but keeps the release.
        call("update_download", "finish", "artifact", "a2");
        assertEquals(true, ((Map<?, ?>) call("update_download", "progress", "artifact", "a1").value).get("found"));
        call("update_download", "finish", "artifact", "a1");
        assertEquals(false, ((Map<?, ?>) call("update_download", "progress", "artifact", "a1").value).get("found"));
        assertEquals("2.0", call("update_download", "release").value);
        // clear with a release other than the stored one keeps it. Only the matching release
        // removes it.
        call("update_download", "clear", "release", "1.0");
        assertEquals("2.0", call("update_download", "release").value);
        call("update_download", "clear", "release", "2.0");
        assertNull(call("update_download", "release").value);
    }

    @Test
    public void feedbackNeedsFocusAndNormalRingerAndItsToneIsStopped() {
        View decor = activity.getWindow().getDecorView();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        call("feedback", "notesLike");
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(decor).lastHapticFeedbackPerformed());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        // Advancing 500 ms lets the scheduled stop run, after which feedbackHolder no longer holds
        // the tone.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(activity.feedbackHolder.store);

        call("feedback", "registrationComplete");
        assertEquals(HapticFeedbackConstants.CONFIRM, shadowOf(decor).lastHapticFeedbackPerformed());
        // The tone from registrationComplete is still held right after the call. Pausing the
        // activity releases it.
        assertTrue(activity.feedbackHolder.store instanceof ToneGenerator);
        controller.pause();
        assertNull(activity.feedbackHolder.store);

        // Below API 30 the haptic is LONG_PRESS; a vibrating ringer plays no tone.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        call("feedback", "registrationComplete");
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(decor).lastHapticFeedbackPerformed());
        // Played tones stay at 2, both from the earlier calls, which shows the vibrating ringer
        // added none.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());

        // Without window focus: no haptic either.
        controller.windowFocusChanged(false);
        call("feedback", "notesLike");
        // Still LONG_PRESS from the call before, which shows no new haptic was performed.
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(decor).lastHapticFeedbackPerformed());
    }

    @Test
    public void notificationSettingsReadWedoChannelsAndOpenChannelOrAppSettings() {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Of these two channels, read returns only one, recognised by its HIGH importance.
        notifications.createNotificationChannel(new NotificationChannel("wedo_matches", "Matches", NotificationManager.IMPORTANCE_HIGH));
        notifications.createNotificationChannel(new NotificationChannel("other", "Other", NotificationManager.IMPORTANCE_LOW));
        shadowOf(notifications).setNotificationsEnabled(false);
        Map<?, ?> read = (Map<?, ?>) call("notifications", "read").value;
        assertEquals(false, read.get("enabled"));
        List<?> channels = (List<?>) read.get("channels");
        assertEquals(1, channels.size());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, ((Map<?, ?>) channels.get(0)).get("importance"));

        call("notifications", "open", "channelId", "wedo_matches");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", opened.getAction());
        assertEquals("wedo_matches", opened.getStringExtra("android.provider.extra.CHANNEL_ID"));
        // A blank channel id falls back to the app-level notification settings.
        call("notifications", "open", "channelId", " ");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // At SDK 25, below the channel API that arrived in 26, read lists no channels and open
        // goes to app settings even when given a channel id.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        assertEquals(0, ((List<?>) ((Map<?, ?>) call("notifications", "read").value).get("channels")).size());
        call("notifications", "open", "channelId", "wedo_matches");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // open replies NOTIFICATION_SETTINGS_FAILED.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("NOTIFICATION_SETTINGS_FAILED", call("notifications", "open").code);
    }
}
