/*
 * Drives MainActivity through HostRunner.play with a scripted mix of links, channel calls, a push
 * message and a finish step, and compares every printed line, in order, with an expected
 * transcript. Before the play, the push bridge's statics are reset and a prepare call through
 * JPushBridge.handleCall yields the binding id that the pushed message then carries. After the
 * play, the test checks the activity's display configuration and that finishing released the push
 * channel, its held message and the network callbacks.
 */
package com.caltetro.wedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import app.plugin.tasks.JPushBridge;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app shell through the host runner: launch, link routing and teardown. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void close() throws Exception {
        HostRunner.close();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void launchRoutesLinksAndTeardownReleasesEveryHelper() throws Exception {
        // A fresh process: the push bridge keeps its state in statics.
        JPushBridge.INSTANCE.setBackgroundPending(false);
        // Cleared before the play so the transcript depends only on the script below and not on
        // values an earlier test left in these statics.
        JPushBridge.pendingSink = null;
        JPushBridge.currentMessageId = null;
        JPushBridge.currentSource = null;
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installed before the play so the package manager lists it; the share and authorize steps
        // later open WXEntryActivity, as the expected transcript shows.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Map<String, Object> consent = new HashMap<>();
        consent.put("account", "alice");
        consent.put("consent", true);
        Object[] status = new Object[1];
        // status[0] is read on the next statement, so this relies on success having run before
        // handleCall returns; if error or notImplemented runs instead, status[0] stays null and
        // the cast there throws.
        JPushBridge.handleCall(app, "foreground", "prepare", consent, new MethodChannel.Result() {
            @Override public void success(Object result) { status[0] = result; }
            @Override public void error(String code, String message, Object details) { }
            @Override public void notImplemented() { }
        });
        String binding = (String) ((Map<?, ?>) status[0]).get("bindingId");
        List<String> out = new ArrayList<>();
        // The three steps after finish still reach the channels, and the transcript expects each
        // of them to be answered with notImplemented once MainActivity is destroyed.
        MainActivity activity = HostRunner.play(Arrays.asList(
                "intent wedo://wall/post/7",
                "call com.caltetro.wedo/wall_share takeLink",
                "intent wedo://wall/post/8",
                "intent wedo://partner?code=abc",
                "intent wedo://verification/return",
                "call com.caltetro.wedo/jpush ready",
                "push {\"type\":\"MATCH\",\"bindingId\":\"" + binding + "\",\"targetAccount\":\"alice\"}",
                "call com.caltetro.wedo/jpush next",
                "call com.caltetro.wedo/share shareWebpage {\"url\":\"https://wedo.example/p/1\",\"scene\":\"friend\"}",
                "call com.caltetro.wedo/wechat authorize {\"appId\":\"wx0123456789abcdef\",\"state\":\"" + "s".repeat(43) + "\"}",
                "finish",
                "call com.caltetro.wedo/identity capabilities",
                "call com.caltetro.wedo/wall_share takeLink",
                "call com.caltetro.wedo/rewards support"), out::add).get();

        // The display rule is on the activity's resources: a 393 dp short side, plain fonts.
        Configuration config = activity.getResources().getConfiguration();
        // With the mdpi qualifier (160 dpi) and a 360 dp width, making that width read as 393 dp
        // gives 160 × 360 / 393 ≈ 146.6, which is expected here as 147.
        assertEquals(147, config.densityDpi);
        assertEquals(1.0f, config.fontScale, 0f);
        // Order matters: post/7 arrives before takeLink and comes back as its reply, post/8
        // arrives after it and goes to Dart at once, and the push is announced with
        // messagesAvailable only after ready.
        List<String> expected = Arrays.asList(
                "reply com.caltetro.wedo/wall_share takeLink success \"wedo://wall/post/7\"",
                "to dart com.caltetro.wedo/wall_share wallShareLink \"wedo://wall/post/8\"",
                "to dart com.caltetro.wedo/recruitment recruitmentLink \"wedo://partner?code=abc\"",
                "to dart com.caltetro.wedo/identity returned null",
                "reply com.caltetro.wedo/jpush ready success null",
                "to dart com.caltetro.wedo/jpush messagesAvailable null",
                "reply com.caltetro.wedo/jpush next success {\"id\":\"?\",\"data\":{\"type\":\"MATCH\",\"bindingId\":\""
                        + binding + "\",\"targetAccount\":\"alice\"}}",
                // WeChat answers through WXEntryActivity: cancelled, as no test outcome is set.
                "page open WXEntryActivity",
                "reply com.caltetro.wedo/share shareWebpage error SHARE_CANCELLED 已取消分享",
                "page close WXEntryActivity",
                "page open WXEntryActivity",
                "reply com.caltetro.wedo/wechat authorize success {\"status\":\"cancelled\"}",
                "page close WXEntryActivity",
                "reply com.caltetro.wedo/identity capabilities notImplemented",
                "reply com.caltetro.wedo/wall_share takeLink notImplemented",
                "reply com.caltetro.wedo/rewards support notImplemented");
        // Message ids change from run to run, so each "id" value is masked to ? before the
        // comparison.
        assertEquals(expected, out.stream().map(l -> l.replaceAll("\"id\":\"[^\"]+\"", "\"id\":\"?\"")).collect(Collectors.toList()));
        // The foreground channel is detached and its held message is let go.
        assertNull(JPushBridge.channel);
        assertNull(JPushBridge.currentMessageId);
        // Every network callback registered while the activity lived must be gone after the finish
        // step.
        assertTrue(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
    }
}
