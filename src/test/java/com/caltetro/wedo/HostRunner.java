package com.caltetro.wedo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.tencent.cloud.huiyansdknfc.WbCloudNfcConfig;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import localserver.EidReadServer;
import localserver.KycNfcServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * The host runner: the stand-in for the launcher and the Dart side. It starts MainActivity and
 * plays the script named by -Dwedo.script, one step a line:
 * call CHANNEL METHOD [JSON], intent URI, push JSON, tag CARD_FILE, install PACKAGE [VERSION_CODE],
 * wait MS, finish; and for the
 * device and the servers: nfc none|off|on (the NFC reader: absent, switched off, on), press VIEW_ID
 * (a click on the view of the open dialog or top page), key back|home, kyc down [N]|up (the identity
 * server unreachable, or for its next N requests, or back) and kyc consent APP_ID (the app's users must consent first).
 * It prints each reply and each message the app sends to Dart, one line each, and the pages,
 * dialogs and toasts the app shows. Activities the app starts are brought up over MainActivity and closed
 * when they finish. The local identity and eID read servers (stubs/localserver) run on 127.0.0.1
 * for the whole play; the identity SDK's settings point at them. -Dwedo.launch=URI launches
 * MainActivity with that link. ${key} in a step stands for that key's value in the latest reply
 * map that had it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("wedo.script");
        if (script == null) {
            return;
        }
        try {
            play(Files.readAllLines(Paths.get(script)), System.out::println);
        } finally {
            close();
        }
    }

    public interface Output {
        void println(String line);
    }

    /** The local servers of the current play. */
    public static EidReadServer eidServer;
    public static KycNfcServer kycServer;

    private static ActivityController<MainActivity> main;
    private static final List<ActivityController<? extends Activity>> pages = new ArrayList<>();
    private static int toasts;
    private static Dialog shownDialog;

    /** Plays the steps through MainActivity and returns the controller for further checks. */
    public static ActivityController<MainActivity> play(List<String> steps, Output out) throws Exception {
        if (kycServer != null) {
            kycServer.close();
            eidServer.close();
        }
        pages.clear();
        eidServer = new EidReadServer();
        kycServer = new KycNfcServer(eidServer);
        WbCloudNfcConfig.getInstance().setLocalServer(kycServer.url());
        WbCloudNfcConfig.getInstance().setServerPublicKey(kycServer.publicKey());
        toasts = 0;
        shownDialog = null;
        // The manifest's install-time permissions, granted as a device grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.NFC);
        DartExecutor.dartSide = (channel, method, arguments, reply) -> {
            out.println("to dart " + channel + " " + method + " " + json(arguments));
            if (reply != null) {
                reply.success(null);
            }
        };
        // A device has an ANDROID_ID; Robolectric sets none.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2b8c4e9a1d3f70");
        // The device has no NFC reader until an nfc step gives it one.
        nfc(RuntimeEnvironment.getApplication(), "none");
        String launch = System.getProperty("wedo.launch");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                launch == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(launch))).setup().windowFocusChanged(true);
        // Frames come only as the clock moves, so a looping animation does not run the clock on.
        ShadowChoreographer.setPaused(true);
        main = controller;
        Map<String, Object> seen = new LinkedHashMap<>();
        for (String raw : steps) {
            String line = raw.trim();
            for (Map.Entry<String, Object> value : seen.entrySet()) {
                line = line.replace("${" + value.getKey() + "}", String.valueOf(value.getValue()));
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 4);
            switch (parts[0]) {
                case "call":
                    Object args = parts.length > 3 ? fromJson(new JSONTokener(parts[3]).nextValue()) : null;
                    String prefix = "reply " + parts[1] + " " + parts[2] + " ";
                    DartExecutor.serving(parts[1], controller.get().getFlutterEngine().getDartExecutor()).call(parts[1], parts[2], args, new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            out.println(prefix + "success " + json(result));
                            if (result instanceof Map) {
                                seen.putAll((Map<String, Object>) result);
                            }
                        }

                        @Override
                        public void error(String code, String message, Object details) {
                            out.println(prefix + "error " + code + " " + message + (details == null ? "" : " " + json(details)));
                        }

                        @Override
                        public void notImplemented() {
                            out.println(prefix + "notImplemented");
                        }
                    });
                    settle(controller, out);
                    break;
                case "push":
                    JPushInterface.deliverCustomMessage(controller.get(), line.substring(4).trim());
                    ShadowLooper.idleMainLooper();
                    break;
                case "intent":
                    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(7).trim())));
                    ShadowLooper.idleMainLooper();
                    break;
                case "install":
                    PackageInfo info = new PackageInfo();
                    info.packageName = parts[1];
                    info.setLongVersionCode(parts.length > 2 ? Long.parseLong(parts[2]) : 1);
                    shadowOf(controller.get().getPackageManager()).installPackage(info);
                    break;
                case "wait":
                    // The app's clock runs at four times real time, so replies from the servers
                    // (real threads) arrive within the wait as they would on a device.
                    for (long left = Long.parseLong(parts[1]); left > 0; left -= 20) {
                        ShadowLooper.idleMainLooper(Math.min(20, left), java.util.concurrent.TimeUnit.MILLISECONDS);
                        settle(controller, out);
                        Thread.sleep(5);
                    }
                    break;
                case "finish":
                    finish();
                    break;
                case "tag":
                    shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).dispatchTagDiscovered(Card.tag(Paths.get(parts[1])));
                    settle(controller, out);
                    break;
                case "nfc":
                    nfc(controller.get(), parts[1]);
                    break;
                case "press":
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    Activity top = top(controller);
                    int id = top.getResources().getIdentifier(parts[1], "id", top.getPackageName());
                    View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
                    (view != null ? view : top.findViewById(id)).performClick();
                    settle(controller, out);
                    break;
                case "key":
                    if (parts[1].equals("home")) {
                        // The system's broadcast, then the app goes to the background.
                        controller.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                        ShadowLooper.idleMainLooper();
                        (pages.isEmpty() ? controller : pages.get(pages.size() - 1)).pause().stop();
                    } else {
                        top(controller).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        top(controller).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    }
                    settle(controller, out);
                    break;
                case "kyc":
                    if (parts[1].equals("consent")) {
                        kycServer.requireConsent(parts[2]);
                    } else {
                        kycServer.dropRequests(parts[1].equals("up") ? 0 : parts.length > 2 ? Integer.parseInt(parts[2]) : Integer.MAX_VALUE);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            // Like the system, the activities the app or a stand-in (e.g. WeChat answering) started come up.
            if (!main.get().isDestroyed()) {
                settle(controller, out);
            }
        }
        return controller;
    }

    /** The nfc step: the device's NFC reader absent (none), switched off or on. */
    private static void nfc(Context context, String state) {
        ShadowNfcAdapter.setNfcHardwareExists(!state.equals("none"));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, !state.equals("none"));
        if (!state.equals("none")) {
            shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(state.equals("on"));
        }
    }

    /** The finish step: the pages still open close, then MainActivity. */
    private static void finish() {
        while (!pages.isEmpty()) {
            pages.remove(pages.size() - 1).pause().stop().destroy();
        }
        if (!main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Ends a play: finishes what is still open, stops the servers and takes the identity SDK's
     * settings off them, so a later test in this JVM starts clean.
     */
    public static void close() throws Exception {
        if (main != null) {
            finish();
            main = null;
        }
        if (kycServer != null) {
            kycServer.close();
            eidServer.close();
            kycServer = null;
        }
        WbCloudNfcConfig.getInstance().setLocalServer(null);
        WbCloudNfcConfig.getInstance().setServerPublicKey(null);
    }

    private static Activity top(ActivityController<MainActivity> main) {
        return pages.isEmpty() ? main.get() : pages.get(pages.size() - 1).get();
    }

    /**
     * Runs what is due on the main thread, brings up the activities the app started over the top
     * one, closes the finished ones (the one below comes back) and prints new toasts.
     */
    private static void settle(ActivityController<MainActivity> main, Output out) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() == null) {
                out.println("system " + started.getAction());
                continue;
            }
            if (started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                main.newIntent(started);
                continue;
            }
            (pages.isEmpty() ? main : pages.get(pages.size() - 1)).pause();
            Class<? extends Activity> page = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            out.println("page open " + page.getSimpleName());
            pages.add(Robolectric.buildActivity(page, started).setup());
            ShadowLooper.idleMainLooper();
        }
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> page = pages.remove(i);
                out.println("page close " + page.get().getClass().getSimpleName());
                page.pause().stop().destroy();
                if (i == pages.size()) {
                    (pages.isEmpty() ? main : pages.get(pages.size() - 1)).resume();
                }
                ShadowLooper.idleMainLooper();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            out.println("dialog " + texts(dialog.getWindow().getDecorView()).replaceFirst("^ \\| ", ""));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : " | " + text;
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * JSON from the script becomes the Maps and Lists that the Flutter codec would give; a string
     * "base64:DATA" becomes the bytes (Dart's Uint8List).
     */
    static Object fromJson(Object value) throws Exception {
        if (value instanceof String && ((String) value).startsWith("base64:")) {
            return java.util.Base64.getDecoder().decode(((String) value).substring(7));
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String json(Object value) {
        Object wrapped = JSONObject.wrap(value);
        String text = wrapped == null ? "null" : wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
        return text.replace("\\/", "/");
    }
}
