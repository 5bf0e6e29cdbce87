/*
 * Drives the app's WeChat method channel end to end under Robolectric, building MainActivity and
 * calling the channel the way Dart would. WeChat itself is played by installing a package with a
 * chosen version code and by replaying the activities it starts into WXEntryActivity. The
 * authorize test checks argument validation, the success and cancelled answers, and the single
 * outstanding sign-in that also blocks transfers. It then checks the three-minute fallback to
 * "pending" and what happens when the activity is torn down. The transfer test follows
 * availability as the installed version rises, then checks the merchant id, package and AppID
 * limits. Replies come back through call, which gathers every reply into a list, and answer, which
 * insists on exactly one.
 */
package com.caltetro.wedo.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.caltetro.wedo.MainActivity;
import com.caltetro.wedo.R;
import com.caltetro.wedo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** WeChat sign-in, transfer and presence over the wechat channel, from the start. */
@RunWith(RobolectricTestRunner.class)
public class RewardFlowTest {
    /**
     * The full value passes. STATE.substring(1) has 42 characters, and a leading "+" lies outside
     * the URL-safe Base64 alphabet, so both variants below are rejected.
     */
    private static final String STATE = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8";

    @Test
    public void authorize() {
        // setup() runs create, start and resume, so the Flutter engine and its channels are live
        // before the first call.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        String appId = app.get().getString(R.string.wechat_app_id);
        // No WeChat package is installed yet, so authorize is refused, and answer returns the
        // error code as a string.
        assertEquals("WECHAT_MISSING", answer(app, "authorize", Map.of("appId", appId, "state", STATE)));
        // Any installed version is enough for sign-in; version 1 sits far below the transfer level
        // checked in the other test.
        install(app, 1);
        // The AppID must be the app's own and the state 43 URL-safe Base64 characters.
        Map<?, ?>[] invalid = {Map.of("appId", "wx0123456789abcdee", "state", STATE), Map.of("appId", appId),
            Map.of("appId", appId, "state", STATE.substring(1)), Map.of("appId", appId, "state", "+" + STATE.substring(1))};
        // The message is the map itself, so a failing case names the argument set that slipped
        // through.
        for (Map<?, ?> args : invalid) {
            assertEquals(args.toString(), "WECHAT_AUTH_INVALID", answer(app, "authorize", args));
        }

        // WeChat answers through WXEntryActivity: {status, code, state}, or the status alone.
        WXAPIFactory.setOutcome(BaseResp.ErrCode.ERR_OK);
        // call idles the looper once, which sends the request on; wechatAnswers then delivers
        // WeChat's reply, so the list is read only after it.
        List<Object> signIn = call(app, "authorize", Map.of("appId", appId, "state", STATE));
        wechatAnswers();
        Map<?, ?> signedIn = (Map<?, ?>) signIn.get(0);
        assertEquals(List.of("success", STATE), List.of(signedIn.get("status"), signedIn.get("state")));
        // The code is only checked to be non-empty, since its content comes from the configured
        // WeChat API.
        assertTrue(((String) signedIn.get("code")).length() > 0);
        // No new outcome is set, and the test expects this reply to be the cancelled status alone,
        // with no code or state.
        List<Object> cancelled = call(app, "authorize", Map.of("appId", appId, "state", STATE));
        wechatAnswers();
        assertEquals(List.of(Map.of("status", "cancelled")), cancelled);

        // Sent to WeChat, the call waits; one at a time, and no transfer meanwhile.
        List<Object> first = call(app, "authorize", Map.of("appId", appId, "state", STATE));
        // Without wechatAnswers no reply arrives, so the list stays empty and the request stays
        // outstanding.
        assertEquals(List.of(), first);
        assertEquals("WECHAT_AUTH_BUSY", answer(app, "authorize", Map.of("appId", appId, "state", STATE)));
        // While a sign-in waits, a transfer is refused with the sign-in's busy code rather than a
        // transfer code.
        assertEquals("WECHAT_AUTH_BUSY", answer(app, "confirmTransfer", transfer(appId, "1234567890", "prepay_id=wx1")));
        // No answer in three minutes: "pending".
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        // At 179 seconds the timer has not fired yet; the next second reaches 180 and the waiting
        // call is answered pending.
        assertEquals(List.of(), first);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(Map.of("status", "pending")), first);

        // Nor when the activity goes first.
        List<Object> second = call(app, "authorize", Map.of("appId", appId, "state", STATE));
        // Destroying the activity answers the outstanding sign-in with pending at once, without
        // waiting for the timer.
        app.pause().stop().destroy();
        assertEquals(List.of(Map.of("status", "pending")), second);
        // The static request slot is checked as cleared once the activity has answered it.
        assertEquals(null, RewardFlow.pendingRequest);
    }

    @Test
    public void transferAndPresence() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        String appId = app.get().getString(R.string.wechat_app_id);
        Map<String, Object> valid = transfer(appId, "1234567890", "prepay_id=wx20240101&sign=ab%2Fc");
        // With no WeChat installed, both presence checks are false and even a valid transfer is
        // refused.
        assertEquals(false, answer(app, "available", null));
        assertEquals(false, answer(app, "transferAvailable", null));
        assertEquals("WECHAT_TRANSFER_UNAVAILABLE", answer(app, "confirmTransfer", valid));
        // Installed, but older than support level 671100211.
        install(app, 671100210);
        // Version 671100210 is one below the level, so WeChat counts as present but transfer stays
        // unavailable; the next install reaches exactly the level, which is enough.
        assertEquals(true, answer(app, "available", null));
        assertEquals(false, answer(app, "transferAvailable", null));
        assertEquals("WECHAT_TRANSFER_UNAVAILABLE", answer(app, "confirmTransfer", valid));
        install(app, 671100211);
        assertEquals(true, answer(app, "transferAvailable", null));
        assertEquals(true, answer(app, "confirmTransfer", valid));
        // Merchant id of 6-20 digits, a package of 1-1024 printable ASCII characters, the app's AppID.
        Map<?, ?>[] invalid = {transfer("wx0123456789abcdee", "1234567890", "p"), transfer(appId, "12345", "p"),
            transfer(appId, "123456789012345678901", "p"), transfer(appId, "1234567890", ""),
            transfer(appId, "1234567890", "a b"), transfer(appId, "1234567890", "p\u00e9"),
            transfer(appId, "1234567890", "p".repeat(1025))};
        // Each case breaks one limit: a foreign AppID, 5 or 21 digits, an empty package, a space,
        // a non-ASCII character, or 1025 characters.
        for (Map<?, ?> args : invalid) {
            assertEquals("WECHAT_TRANSFER_INVALID", answer(app, "confirmTransfer", args));
        }
        // Both upper bounds are inclusive: 20 digits and 1024 tildes pass, the tilde being the
        // last printable ASCII character.
        assertEquals(true, answer(app, "confirmTransfer", transfer(appId, "12345678901234567890", "~".repeat(1024))));
        // A method the channel doesn't handle replies notImplemented, which call records as that
        // literal string.
        assertTrue(call(app, "logout", null).contains("notImplemented"));
    }

    /**
     * Registers com.tencent.mm with the given long version code in the shadow package manager;
     * calling again with the same name is how the transfer test raises the version.
     */
    private static void install(ActivityController<MainActivity> app, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.setLongVersionCode(versionCode);
        shadowOf(app.get().getPackageManager()).installPackage(info);
    }

    /** Opens the activities WeChat started with its answers, as the system does. */
    private static void wechatAnswers() {
        // getNextStartedActivity hands out one intent at a time, so the loop replays each activity
        // started since the last drain and stops at null.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        }
        // Idling afterwards lets work queued by those activities run before the caller reads its
        // list.
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Object> transfer(String appId, String merchantId, String packageInfo) {
        Map<String, Object> args = new HashMap<>();
        args.put("appId", appId);
        args.put("merchantId", merchantId);
        args.put("packageInfo", packageInfo);
        return args;
    }

    /**
     * Fails unless exactly one reply arrived, which rules out both a missing answer and a double
     * one; for an error reply the returned object is its code.
     */
    private static Object answer(ActivityController<MainActivity> app, String method, Object args) {
        List<Object> answers = call(app, method, args);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** Calls the channel as Dart does; the list gathers the answers (values, or error codes). */
    private static List<Object> call(ActivityController<MainActivity> app, String method, Object args) {
        // Every callback appends to this list, so its size shows how many times the channel
        // replied.
        List<Object> answers = new ArrayList<>();
        app.get().getFlutterEngine().getDartExecutor().call("com.caltetro.wedo/wechat", method, args,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answers.add(result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        answers.add(code);
                    }

                    @Override
                    public void notImplemented() {
                        answers.add("notImplemented");
                    }
                });
        // Runs the main looper once so handlers posted by the call finish; anything waiting on
        // WeChat or on a timer leaves the list empty.
        ShadowLooper.idleMainLooper();
        return answers;
    }
}
