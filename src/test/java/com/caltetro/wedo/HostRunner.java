package com.caltetro.wedo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import cn.jpush.android.api.JPushInterface;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host runner: the stand-in for the launcher and the Dart side. It starts MainActivity and
 * plays the script named by -Dwedo.script, one step a line:
 * call CHANNEL METHOD [JSON], intent URI, push JSON, tag CARD_FILE, install PACKAGE [VERSION_CODE],
 * wait MS, finish. -Dwedo.launch=URI launches MainActivity with that link. It prints each reply and
 * each message the app sends to Dart, one line each. ${key} in a step stands for that key's value
 * in the latest reply map that had it. Like the system, it launches each activity of
 * the app that the app or a stand-in (e.g. WeChat answering) starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("wedo.script");
        if (script == null) {
            return;
        }
        play(Files.readAllLines(Paths.get(script)), System.out::println);
    }

    public interface Output {
        void println(String line);
    }

    /** Plays the steps through MainActivity and returns the controller for further checks. */
    public static ActivityController<MainActivity> play(List<String> steps, Output out) throws Exception {
        DartExecutor.dartSide = (channel, method, arguments, reply) -> {
            out.println("to dart " + channel + " " + method + " " + json(arguments));
            if (reply != null) {
                reply.success(null);
            }
        };
        // A device has an ANDROID_ID; Robolectric sets none.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2b8c4e9a1d3f70");
        String launch = System.getProperty("wedo.launch");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                launch == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(launch))).setup().windowFocusChanged(true);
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
                    ShadowLooper.idleMainLooper();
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
                    // Work on other threads gets real time too (3 s at most) to post its results.
                    Thread.sleep(Math.min(Long.parseLong(parts[1]), 3000));
                    ShadowLooper.idleMainLooper(Long.parseLong(parts[1]), java.util.concurrent.TimeUnit.MILLISECONDS);
                    break;
                case "finish":
                    controller.pause().stop().destroy();
                    ShadowLooper.idleMainLooper();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                ComponentName component = started.getComponent();
                if (component != null && component.getPackageName().equals(controller.get().getPackageName())) {
                    out.println("start " + component.getClassName());
                    if (component.getClassName().equals(MainActivity.class.getName())) {
                        controller.newIntent(started);
                    } else {
                        Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), started).setup();
                    }
                    ShadowLooper.idleMainLooper();
                }
            }
        }
        return controller;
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
