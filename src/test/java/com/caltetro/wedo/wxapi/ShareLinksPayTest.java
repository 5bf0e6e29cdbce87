/*
 * Exercises MainActivity's share, wall_share, recruitment and wechat_pay channels under
 * Robolectric. DartExecutor's static dartSide hook records every method the native side pushes to
 * Dart. start builds the activity, optionally from a VIEW link, and call sends a method and
 * returns a Reply that fills in whenever the channel answers. poster also waits on the share
 * handler's executor so the image work is done first. WeChat's replies are played back by answer,
 * which takes the next started intent and launches the expected entry activity with it. The @After
 * step clears the static pending slots in WeChatShareHelper and PayResultHolder, so no waiting
 * share or payment leaks into the next test.
 */
package com.caltetro.wedo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import app.plugin.tasks.PayResultHolder;
import app.plugin.tasks.WeChatShareHelper;
import com.caltetro.wedo.MainActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The poster, link and pay channels, with WeChat's answers reaching WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinksPayTest {
    private static final String SHARE = "com.caltetro.wedo/share";
    /** A 64 x 64 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsItz/VMYywi"
            + "+hcEKLNO+FgEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQGBywLvDoEAVSaz4wAAAABJRU5ErkJggg==");
    /**
     * payArgs fills these five keys, each with its own name plus "-1"; removing any one makes the
     * request incomplete.
     */
    private static final String[] PAY_KEYS = {"partnerId", "prepayId", "nonceStr", "timeStamp", "sign"};

    /**
     * Each push to Dart is stored as the method name, a space, then the arguments' toString, which
     * is the form the link tests compare.
     */
    private final List<String> toDart = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    /** The reply of a call: whether it came, the value, or the error code. */
    private static final class Reply implements MethodChannel.Result {
        boolean answered;
        Object value;
        String code;

        @Override public void success(Object result) { answered = true; value = result; }
        /**
         * Only the code is kept; the message and details are dropped.
         */
        @Override public void error(String errorCode, String errorMessage, Object details) { answered = true; code = errorCode; }
        @Override public void notImplemented() { answered = true; code = "notImplemented"; }
    }

    @Before
    public void dart() {
        // Replaces the Dart side before every test, so native pushes land in toDart instead of
        // reaching Dart code.
        DartExecutor.dartSide = (channel, method, arguments, reply) -> toDart.add(method + " " + arguments);
    }

    @After
    public void clear() {
        // These slots are static and outlive the activity, so they are reset after each test.
        WeChatShareHelper.pendingResult = null;
        WeChatShareHelper.pendingTransaction = null;
        PayResultHolder.pendingResult = null;
    }

    private MainActivity start(String link) {
        // A null link builds the activity with no intent; otherwise the string becomes an
        // ACTION_VIEW intent with that URI.
        controller = Robolectric.buildActivity(MainActivity.class, link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return controller.get();
    }

    private Reply call(String channel, String method, Map<String, Object> args) {
        Reply reply = new Reply();
        // This does not idle the looper, so callers idle themselves wherever a reply is posted
        // later.
        controller.get().getFlutterEngine().getDartExecutor().call(channel, method, args, reply);
        return reply;
    }

    /**
     * The bytes carry the PNG, scene picks friend or timeline, and name is used by savePoster;
     * nulls are put into the map as they are.
     */
    private Reply poster(String method, String scene, String name) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("bytes", PNG);
        args.put("scene", scene);
        args.put("name", name);
        Reply reply = call(SHARE, method, args);
        // The empty task is waited on for up to five seconds as a barrier behind the poster work;
        // idling then runs whatever that work posted to the main thread.
        controller.get().shareHandler.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /**
     * No version code is set here; presence alone is what these channels check.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(controller.get().getPackageManager()).installPackage(wechat);
    }

    /** Plays the system starting the activity WeChat answers to, as it does on a device. */
    private static void answer(Class<? extends Activity> expected) {
        // Throws if nothing was started, and fails the assertion if WeChat's answer went to
        // another activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(expected, intent).setup();
    }

    @Test
    public void postersAndPagesSharedToWeChatEndWithItsAnswer() throws Exception {
        start(null);
        assertEquals("WECHAT_NOT_INSTALLED", call(SHARE, "checkWechat", null).code);
        installWeChat();
        Reply check = call(SHARE, "checkWechat", null);
        // Once installed, the check succeeds; only the absence of an error code is asserted, not
        // the value.
        assertTrue(check.answered && check.code == null);

        Reply friend = poster("shareWechat", "friend", null);
        // The share is held until WeChat answers, with a pending transaction id that starts with
        // poster_.
        assertFalse(friend.answered);
        assertTrue(WeChatShareHelper.pendingTransaction.startsWith("poster_"));
        File[] cached = new File(controller.get().getCacheDir(), "partner_posters").listFiles();
        // Exactly one file sits in partner_posters, named poster_ plus 36 hex-and-dash characters,
        // the UUID text form, then .png.
        assertTrue(cached.length == 1 && cached[0].getName().matches("poster_[-0-9a-f]{36}\\.png"));
        answer(WXEntryActivity.class);
        // No outcome was set before this share, and the answer from WXEntryActivity comes back as
        // SHARE_CANCELLED.
        assertEquals("SHARE_CANCELLED", friend.code);

        // Outcome 0 yields success, so the timeline reply carries no error code.
        WXAPIFactory.setOutcome(0);
        Reply timeline = poster("shareWechat", "timeline", null);
        answer(WXEntryActivity.class);
        assertTrue(timeline.answered && timeline.code == null);

        Map<String, Object> page = new HashMap<>();
        page.put("url", "http://example.com/p/1");
        page.put("scene", "friend");
        // An http URL is refused with POSTER_FAILED before anything reaches WeChat.
        assertEquals("POSTER_FAILED", call(SHARE, "shareWebpage", page).code);
        page.put("url", "https://example.com/p/1");
        // With outcome -1 the answer maps to SHARE_FAILED; the looper is idled so the share is
        // started before answer reads the intent.
        WXAPIFactory.setOutcome(-1);
        Reply webpage = call(SHARE, "shareWebpage", page);
        ShadowLooper.idleMainLooper();
        answer(WXEntryActivity.class);
        assertEquals("SHARE_FAILED", webpage.code);
    }

    @Test
    public void posterSavedToTheGalleryRepliesWithItsUriUnderACleanName() throws Exception {
        start(null);
        Reply unnamed = poster("savePoster", null, null);
        // Even without a name the poster is saved, and the reply map gives saved true and a
        // MediaStore content URI.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) unnamed.value).get("saved"));
        assertTrue(((Map<?, ?>) unnamed.value).get("uri").toString().startsWith("content://media/external/images/media/"));
        // A 43-character name ending in "-cut"; the expected list below keeps only its first 40
        // characters.
        Reply named = poster("savePoster", null, "0123456789012345678901234567890123456789-cut");
        assertTrue(named.answered && named.code == null);
        List<String> names = new ArrayList<>();
        for (File file : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WeDo").listFiles()) {
            // Strips the trailing 13 digits and .png from each name, so the comparison ignores the
            // number that varies per save.
            names.add(file.getName().replaceAll("\\d{13}\\.png$", ""));
        }
        names.sort(null);
        // Sorting fixes the order; the unnamed save uses the default prefix shown, and the named
        // one keeps its 40-character cut.
        assertEquals(List.of("0123456789012345678901234567890123456789", "\u5fae\u5bf9\u6d77\u62a5_"), names);
    }

    @Test
    public void aShareWithoutAnswerTimesOutOrIsInterruptedAndMeanwhileKeepsPostersBusy() throws Exception {
        start(null);
        installWeChat();
        Reply first = poster("shareWechat", "friend", null);
        // While a share waits, both savePoster and shareWebpage are refused as busy.
        assertEquals("POSTER_BUSY", poster("savePoster", null, null).code);
        Map<String, Object> page = new HashMap<>();
        page.put("url", "https://example.com/p/1");
        assertEquals("POSTER_BUSY", call(SHARE, "shareWebpage", page).code);
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        // At 179 seconds the share is still open; the 180th second ends it with SHARE_TIMEOUT.
        assertFalse(first.answered);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("SHARE_TIMEOUT", first.code);
        // WeChat's late answer finds nothing waiting.
        answer(WXEntryActivity.class);

        Reply second = poster("shareWechat", "timeline", null);
        // Destroying the activity answers the waiting share with SHARE_INTERRUPTED at once.
        controller.pause().stop().destroy();
        assertEquals("SHARE_INTERRUPTED", second.code);
    }

    @Test
    public void wallShareLinkIsTakenOnceAndLaterLinksArePushedOnceReady() {
        start("wedo://wall/share?id=6");
        // takeLink hands over the launch link once; the second take returns null.
        assertEquals("wedo://wall/share?id=6", call("com.caltetro.wedo/wall_share", "takeLink", null).value);
        assertNull(call("com.caltetro.wedo/wall_share", "takeLink", null).value);
        // After Dart has taken the link, a new link arriving by newIntent is pushed at once as
        // wallShareLink.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://wall/share?id=7")));
        assertEquals(List.of("wallShareLink wedo://wall/share?id=7"), toDart);

        // Before Dart is ready the latest link waits.
        start(null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://wall/share?id=8")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://wall/share?id=9")));
        // Two links arrive before any takeLink, so neither is pushed; toDart still holds only the
        // earlier push, and takeLink returns the later link alone.
        assertEquals(1, toDart.size());
        assertEquals("wedo://wall/share?id=9", call("com.caltetro.wedo/wall_share", "takeLink", null).value);
    }

    @Test
    public void recruitmentLinkIsTakenOnceAndLaterPartnerLinksArePushed() {
        start("wedo://partner?code=A1");
        assertEquals("wedo://partner?code=A1", call("com.caltetro.wedo/recruitment", "takeLink", null).value);
        assertNull(call("com.caltetro.wedo/recruitment", "takeLink", null).value);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://partner?code=B2")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://wall/share?id=1")));
        // Only the partner link is pushed, under recruitmentLink; the wall link, arriving before
        // any wall takeLink, is not.
        assertEquals(List.of("recruitmentLink wedo://partner?code=B2"), toDart);
        // WeChat is not installed in this test, so payWechat on the recruitment channel fails with
        // WECHAT_NOT_INSTALLED.
        assertEquals("WECHAT_NOT_INSTALLED", call("com.caltetro.wedo/recruitment", "payWechat", payArgs()).code);
    }

    private static Map<String, Object> payArgs() {
        Map<String, Object> args = new HashMap<>();
        for (String key : PAY_KEYS) {
            args.put(key, key + "-1");
        }
        return args;
    }

    @Test
    public void wechatPayIsUnpaidUnlessWeChatReportsItPaid() {
        start(null);
        installWeChat();
        Map<String, Object> incomplete = payArgs();
        incomplete.remove("sign");
        // A missing sign fails with INVALID_ARGUMENT before anything is started.
        assertEquals("INVALID_ARGUMENT", call("com.caltetro.wedo/wechat_pay", "pay", incomplete).code);
        Reply unpaid = call("com.caltetro.wedo/wechat_pay", "pay", payArgs());
        // A second pay while the first still waits is refused as busy.
        assertEquals("WECHAT_PAY_BUSY", call("com.caltetro.wedo/wechat_pay", "pay", payArgs()).code);
        ShadowLooper.idleMainLooper();
        // Pay answers go to WXPayEntryActivity rather than WXEntryActivity; with no outcome set,
        // the status comes back cancelled.
        answer(WXPayEntryActivity.class);
        assertEquals("cancelled", ((Map<?, ?>) unpaid.value).get("status"));

        WXAPIFactory.setOutcome(0);
        Reply paid = call("com.caltetro.wedo/wechat_pay", "pay", payArgs());
        ShadowLooper.idleMainLooper();
        answer(WXPayEntryActivity.class);
        assertEquals("success", ((Map<?, ?>) paid.value).get("status"));

        // Without WeChat's answer the payment is reported pending after 3 minutes.
        Reply unanswered = call("com.caltetro.wedo/wechat_pay", "pay", payArgs());
        // After 180 seconds the unanswered payment is reported as a success value with status
        // pending, not as an error code.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertEquals("pending", ((Map<?, ?>) unanswered.value).get("status"));
    }
}
