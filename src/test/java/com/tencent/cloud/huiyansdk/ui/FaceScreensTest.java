/*
 * Drives the face-verification SDK's own screens from its public start call. setUp registers one
 * front camera with ShadowCamera and builds a plain caller activity. startSdk logs in with fixed
 * input data, failing the test if the login succeeds, then calls startWbFaceVerifySdk and returns
 * the intent that call started. The tests build GuideActivity or iKycActivity from such intents by
 * hand, then drive the camera permission dialogs, the agreement checkbox with its delayed view,
 * and camera frames fed to FacePage until a result reaches the listener. Results gather in one
 * list over the whole test, so later assertions index into it.
 */
package com.tencent.cloud.huiyansdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.face.FacePage;
import app.face.FacePageStepsTest;

import com.caltetro.wedo.R;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.TipDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The SDK's screens: permissions, the guide page, and the face flow from the SDK's start call. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class FaceScreensTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Every result passed to the start call's listener lands here, in arrival order.
     */
    private final List<WbFaceVerifyResult> results = new ArrayList<>();
    private final WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
    private Activity caller;

    @Before
    public void setUp() {
        // Cleared first so cameras from an earlier test don't add up, leaving exactly one front
        // camera at index 0.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // The activity the SDK is started from; startSdk reads the intents it started.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Logs in (refused: there is no licence), then opens the SDK's screens by its start call. */
    private Intent startSdk(boolean checkLoginStatus, List<WbFaceError> loginErrors) {
        Bundle bundle = new Bundle();
        // Fixed identifiers; the flow test checks that "order-9" comes back on the result.
        bundle.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData("face-9", "order-9", "app-9", "1.0.0",
                "nonce", "user-9", "sign", FaceVerifyStatus.Mode.GRADE, ""));
        // Only the flow test passes true, and only that test inspects the login errors.
        bundle.putBoolean("checkLoginStatus", checkLoginStatus);
        sdk.initAdvSdk(caller, bundle, new WbCloudFaceVerifySdk.FaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                // A successful login would mean a licence was accepted, which these tests treat as
                // a failure.
                throw new AssertionError("a licence was accepted");
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                loginErrors.add(error);
            }
        });
        sdk.startWbFaceVerifySdk(caller, results::add);
        // Returns the next intent the caller started; the guide test checks that it targets
        // GuideActivity.
        return shadowOf(caller).getNextStartedActivity();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionRefusalsAreExplainedRetriedOrEndTheVerification() {
        startSdk(false, new ArrayList<>());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        // Built without an intent; with CAMERA denied, setup asks once, counted by the static
        // permissionRequests.
        iKycActivity kyc = Robolectric.buildActivity(iKycActivity.class).setup().get();
        assertEquals(1, iKycActivity.permissionRequests);
        assertArrayEquals(CAMERA, shadowOf(kyc).getLastRequestedPermission().requestedPermissions);
        // Each refusal is fed back by hand with the same request code, because the shadow does not
        // answer the request itself.
        kyc.onRequestPermissionsResult(1024, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        ((TipDialog) kyc.permissionDialog).confirmButton.performClick();
        // Confirming the explanation dialog asks again, bringing the count to 2 and closing the
        // dialog.
        assertEquals(2, iKycActivity.permissionRequests);
        assertFalse(kyc.permissionDialog.isShowing());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale allowed, a further refusal shows the dialog again, and confirming
        // gives the third request.
        kyc.onRequestPermissionsResult(1024, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        ((TipDialog) kyc.permissionDialog).confirmButton.performClick();
        assertEquals(3, iKycActivity.permissionRequests);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        kyc.onRequestPermissionsResult(1024, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, FacePage sits in the fragment container and no result
        // has been reported yet.
        assertTrue(kyc.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container) instanceof FacePage);
        assertTrue(results.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // A new activity, denied again with the rationale off, which Android reports when the user
        // chose not to be asked again.
        iKycActivity refused = Robolectric.buildActivity(iKycActivity.class).setup().get();
        refused.onRequestPermissionsResult(1024, CAMERA, new int[] {PackageManager.PERMISSION_DENIED});
        ((TipDialog) refused.permissionDialog).cancelButton.performClick();
        // Cancelling the first dialog puts a second one in permissionDialog, whose confirm button
        // carries the text checked below.
        TipDialog settings = (TipDialog) refused.permissionDialog;
        assertEquals("去设置", settings.confirmButton.getText().toString());
        settings.cancelButton.performClick();
        // Cancelling that one too ends the verification with one result, error 41002 and the
        // reason shown, and the activity finishes.
        assertEquals(1, results.size());
        assertEquals("41002", results.get(0).getError().getCode());
        assertEquals("用户没有授权相机权限", results.get(0).getError().getReason());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void guidePageProceedsOnlyWithTheBoxChecked() {
        Intent guideIntent = startSdk(false, new ArrayList<>());
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        // The delayed view starts invisible and appears after AGREE_DELAY_MS of looper time.
        assertEquals(View.INVISIBLE, guide.delayedView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GuideActivity.AGREE_DELAY_MS));
        assertEquals(View.VISIBLE, guide.delayedView.getVisibility());
        guide.findViewById(R.id.wbcf_guide_agree).performClick();
        // Agreeing with the box unchecked starts nothing and keeps the page open.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.wbcf_guide_check_text).performClick();
        guide.findViewById(R.id.wbcf_guide_check_layout).performClick();
        // Tapping the text and then the layout each toggle the box, so it ends unchecked again.
        assertFalse(guide.agreeCheckBox.isChecked());
        guide.findViewById(R.id.wbcf_guide_check_text).performClick();
        guide.findViewById(R.id.wbcf_guide_agree).performClick();
        // With the box checked, agreeing starts iKycActivity and finishes the guide.
        assertEquals(iKycActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        GuideActivity back = Robolectric.buildActivity(GuideActivity.class, startSdk(false, new ArrayList<>())).setup().get();
        back.onBackPressed();
        // Back on the guide reports 41000, and it is the first result because nothing was reported
        // earlier in this test.
        assertEquals("41000", results.get(0).getError().getCode());
        assertTrue(back.isFinishing());
    }

    @Test
    public void startCallRunsTheFaceFlowToTheResultListener() throws Exception {
        List<WbFaceError> loginErrors = new ArrayList<>();
        Intent guideIntent = startSdk(true, loginErrors);
        // The login listener hears licence_refused, yet the guide still opens.
        assertEquals("licence_refused", loginErrors.get(0).getCode());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.wbcf_guide_check_text).performClick();
        guide.findViewById(R.id.wbcf_guide_agree).performClick();
        // Granting the permission before the build sends iKycActivity straight to FacePage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        iKycActivity kyc = Robolectric.buildActivity(iKycActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        FacePage page = (FacePage) kyc.getFragmentManager().findFragmentById(R.id.wbcf_fragment_container);
        byte[] face = FacePageStepsTest.frame(128);
        for (int i = 0; i < 13; i++) {
            // The same frame is fed 13 times through the preview callback of the camera the page
            // opened.
            shadowOf(page.openedCamera).invokePreviewCallback(face);
        }
        // The result arrives off the main thread, so the loop idles and sleeps 10 ms up to 300
        // times, about three seconds at most, stopping once a result arrives.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        WbFaceVerifyResult result = results.get(0);
        assertTrue(result.isSuccess());
        assertEquals("order-9", result.getOrderNo());
        // queryResult by order number returns the very object the listener received.
        assertSame(result, sdk.queryResult("order-9"));
        assertTrue(kyc.isFinishing());

        ActivityController<GuideActivity> again = Robolectric.buildActivity(GuideActivity.class, startSdk(true, loginErrors)).setup();
        // A second start with the same order; the guide is taken through stop, restart and resume
        // before the box is ticked.
        again.pause().stop().restart().start().resume();
        again.get().findViewById(R.id.wbcf_guide_check_text).performClick();
        again.get().findViewById(R.id.wbcf_guide_agree).performClick();
        idle();
        // After agreeing, a second result arrives with the same sign as the first, without a new
        // iKycActivity, and the guide finishes.
        assertEquals(2, results.size());
        assertEquals(result.getSign(), results.get(1).getSign());
        assertNull(shadowOf(again.get()).getNextStartedActivity());
        assertTrue(again.get().isFinishing());
    }
}
