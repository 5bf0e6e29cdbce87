/*
 * Exercises the identity channel from Dart's side on a full MainActivity: return links, capability
 * reports, the licence gate on verify, and the path the face page's result takes back to Dart. A
 * request is tracked by LivenessHolder: listener is the Dart reply that is waiting, count numbers
 * the requests, and each ResultForwarder is built with the number of one request. A forwarder from
 * an earlier request therefore leaves a later pending reply open. startFacePage steps past the
 * licence gate by calling the launcher and the SDK directly, and the second test follows that
 * through the guide and kyc activities to the page.
 */
package app.plugin.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;

import app.face.FacePage;
import app.face.FacePageStepsTest;
import callbacks.SdkCallback;

import com.caltetro.wedo.MainActivity;
import com.caltetro.wedo.R;
import com.tencent.cloud.huiyansdk.ui.GuideActivity;
import com.tencent.cloud.huiyansdk.ui.iKycActivity;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The identity channel (LivenessHolder kind 0, PluginHandler kind 3) from Dart's side. */
@RunWith(RobolectricTestRunner.class)
public class IdentityChannelTest {
    private static final String CHANNEL = "com.caltetro.wedo/identity";
    private ActivityController<MainActivity> controller;

    /** The reply of a call: the value, or the error code. */
    private static final class Reply implements MethodChannel.Result {
        Object value;
        String code;

        @Override public void success(Object result) { value = result; }
        @Override public void error(String errorCode, String errorMessage, Object details) { code = errorCode; }
        @Override public void notImplemented() { code = "notImplemented"; }
    }

    /**
     * Replies are read straight after the call, without idling the looper.
     */
    private Reply call(String method, Object args) {
        Reply reply = new Reply();
        controller.get().getFlutterEngine().getDartExecutor().call(CHANNEL, method, args, reply);
        return reply;
    }

    /**
     * Builds the exact map capabilities should return, so one assertEquals compares all three
     * flags.
     */
    private static Map<String, Object> capabilities(boolean face, boolean nfc, boolean nfcEnabled) {
        Map<String, Object> map = new HashMap<>();
        map.put("face", face);
        map.put("nfc", nfc);
        map.put("nfcEnabled", nfcEnabled);
        return map;
    }

    /**
     * The eight keys that let verify pass its input checks, each with a non-blank value like
     * faceId-1.
     */
    private static Map<String, Object> parameters() {
        Map<String, Object> parameters = new HashMap<>();
        for (String key : Arrays.asList("appId", "orderNo", "userId", "version", "nonce", "sign", "faceId", "optimalDomain")) {
            parameters.put(key, key + "-1");
        }
        return parameters;
    }

    /**
     * Behind the licence gate: what verify runs past its checks (the SDK login refuses, and Dart
     * hears "failed"), then, as a login success would, the SDK's start call with the app's
     * SdkCallback for a new request. Returns the forwarder of the refused request.
     */
    private ResultForwarder startFacePage(LivenessHolder livenessHolder, Reply pending) {
        FaceVerifyLauncher launcher = (FaceVerifyLauncher) livenessHolder.extra;
        Reply refused = new Reply();
        livenessHolder.listener = refused;
        // ++count gives a new request number before the forwarder takes it. With count at 0, for
        // example, first gets 1 and the forwarder below gets 2, so only results for 2 reach
        // pending.
        ResultForwarder first = new ResultForwarder(livenessHolder, ++livenessHolder.count);
        launcher.startFaceVerify(parameters(), false, first);
        assertEquals("failed", ((Map<?, ?>) refused.value).get("status"));
        assertNull(livenessHolder.listener);

        // The refused login cleared the listener, so the pending reply is put back as a new
        // request would set it.
        livenessHolder.listener = pending;
        WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        sdk.startWbFaceVerifySdk(launcher.getActivity(),
                new SdkCallback(sdk, launcher, new ResultForwarder(livenessHolder, ++livenessHolder.count), 10));
        return first;
    }

    @Test
    public void capabilitiesReturnLinkAndInterruptionOnDestroy() {
        // Both the NFC hardware and the system feature are switched on, so the capability check
        // finds a reader.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        List<String> toDart = new ArrayList<>();
        DartExecutor.dartSide = (channel, method, arguments, reply) -> toDart.add(channel + " " + method);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://verification/return"))).setup();
        MainActivity activity = controller.get();
        assertEquals(true, call("takeReturn", null).value);
        assertEquals(false, call("takeReturn", null).value);

        // No licence: no face. nfc needs a reader, nfcEnabled also needs it switched on.
        assertEquals(capabilities(false, true, false), call("capabilities", null).value);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        assertEquals(capabilities(false, true, true), call("capabilities", null).value);

        // A verification link with another path sends nothing to Dart. Only the return path sends
        // returned.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://verification/other")));
        assertTrue(toDart.isEmpty());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wedo://verification/return")));
        assertEquals(Arrays.asList(CHANNEL + " returned"), toDart);

        LivenessHolder livenessHolder = activity.livenessHolder;
        FaceVerifyLauncher launcher = (FaceVerifyLauncher) livenessHolder.extra;
        Reply pending = new Reply();
        // Leaves a request pending and the launcher initialized, so destroying the activity has
        // something to interrupt.
        startFacePage(livenessHolder, pending);
        assertTrue(launcher.initialized);
        // Destroy answers the pending reply with IDENTITY_INTERRUPTED, resets the launcher and the
        // SDK state, and removes the channel handler, so a later call gets notImplemented.
        controller.pause().stop().destroy();
        assertEquals("IDENTITY_INTERRUPTED", pending.code);
        assertFalse(launcher.initialized);
        assertNull(b_2.getInstance().p());
        assertEquals("notImplemented", call("capabilities", null).code);
    }

    @Test
    public void verifyIsGatedByTheLicenceAndThePageResultReachesDart() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Map<String, Object> args = new HashMap<>();
        args.put("consent", true);
        // Absent parameters and a non-String value; PluginHandlerTest has the other input checks.
        assertEquals("IDENTITY_INPUT", call("verify", args).code);
        Map<String, Object> parameters = parameters();
        parameters.put("faceId", 7);
        args.put("parameters", parameters);
        assertEquals("IDENTITY_INPUT", call("verify", args).code);
        args.put("parameters", parameters());
        // Complete input without a licence gives IDENTITY_UNAVAILABLE and leaves no listener set.
        assertEquals("IDENTITY_UNAVAILABLE", call("verify", args).code);
        LivenessHolder livenessHolder = activity.livenessHolder;
        assertNull(livenessHolder.listener);

        // A front camera and the CAMERA permission let the face page open its camera once it is
        // reached.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Reply pending = new Reply();
        ResultForwarder stale = startFacePage(livenessHolder, pending);
        // The SDK's start launched the guide activity. It is built from the started intent, and
        // ticking the check text and then agreeing starts the kyc activity that hosts the page.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.wbcf_guide_check_text).performClick();
        guide.findViewById(R.id.wbcf_guide_agree).performClick();
        iKycActivity kyc = Robolectric.buildActivity(iKycActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        FacePage page = (FacePage) kyc.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container);

        // A late result of the earlier request is dropped; the pending one stays open.
        Map<String, Object> late = new HashMap<>();
        late.put("status", "success");
        // stale was built with the earlier request number, so its result leaves pending
        // unanswered.
        stale.invoke(late);
        assertNull(pending.value);
        assertEquals(pending, livenessHolder.listener);

        // Thirteen face frames finish the silent check in FacePageStepsTest: three to find the
        // face and ten more.
        byte[] face = FacePageStepsTest.frame(128);
        for (int i = 0; i < 13; i++) {
            shadowOf(page.openedCamera).invokePreviewCallback(face);
        }
        // Polls for about three seconds while idling the main looper, because the result passes a
        // worker thread before it is posted back.
        for (int i = 0; i < 300 && pending.value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Map<?, ?> result = (Map<?, ?>) pending.value;
        assertEquals("success", result.get("status"));
        assertEquals("orderNo-1", result.get("orderNo"));
        assertEquals("100", result.get("similarity"));
        assertEquals(40, ((String) result.get("sign")).length());
        assertNull(livenessHolder.listener);
        assertTrue(kyc.isFinishing());
    }
}
