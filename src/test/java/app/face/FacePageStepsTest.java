/*
 * Drives FacePage inside a bare host activity by feeding it synthetic camera preview frames, then
 * checks the status number, the tips, the view states and the single WbFaceVerifyResult handed to
 * the listener. start resets the static camera info, the SDK singleton's input bundle and
 * listener, and the result list before it builds a new page, so one test can run several scenarios
 * in a row. push hands the same frame to the opened camera's preview callback a given number of
 * times. result pumps the main looper until one result has arrived.
 */
package app.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;
import com.tencent.cloud.huiyansdkface.wecamera.WeCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The face page's steps, driven by camera frames: a face is a lit centre on a dark border. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class FacePageStepsTest {
    /**
     * Holds every result the listener receives. start clears it, so a test that restarts the page
     * only sees the result of the newest run.
     */
    private final List<WbFaceVerifyResult> results = new ArrayList<>();
    private Activity host;
    private FacePage page;

    /**
     * liveType and willMode go into the bundle that configures the run. When camera is false, no
     * camera is registered, and that run ends with error code -1.
     */
    private void start(String liveType, boolean willMode, boolean camera) {
        // Camera info in the shadow is static. Clearing it keeps a camera added by an earlier
        // scenario from still being found.
        ShadowCamera.clearCameraInfo();
        if (camera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 270;
            ShadowCamera.addCameraInfo(0, info);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData("face-1", "order-1", "app-1", "1.0.0",
                "nonce", "user-1", "sign", FaceVerifyStatus.Mode.GRADE, ""));
        bundle.putString("liveType", liveType);
        bundle.putBoolean("willMode", willMode);
        results.clear();
        // The singleton outlives a single page, so each start gives it the new bundle and this
        // test's listener again.
        b_2.getInstance().init(bundle);
        b_2.getInstance().setResultListener(results::add);
        // A plain Activity built with setup hosts the page. Its isFinishing shows whether the page
        // ended the run.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        page = new FacePage();
        // commitNow adds the fragment synchronously, and idle then runs the tasks it posted on the
        // main looper, so the page is ready before the first push.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
    }

    /** An NV21 frame of the camera size: luma 30 around a centre of the given luma. */
    public static byte[] frame(int centre) {
        int w = WeCamera.WIDTH, h = WeCamera.HEIGHT;
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, hence
        // w*h*3/2 bytes. The fill of 128 gives neutral chroma, and the loop below rewrites only
        // the luma plane.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The centre is the middle half on each axis, for example x from w/4 up to but not
                // including 3w/4, so it covers a quarter of the frame.
                boolean mid = y >= h / 4 && y < h * 3 / 4 && x >= w / 4 && x < w * 3 / 4;
                nv21[y * w + x] = (byte) (mid ? centre : 30);
            }
        }
        return nv21;
    }

    private void push(int centre, int times) {
        byte[] data = frame(centre);
        for (int i = 0; i < times; i++) {
            // The shadow calls the preview callback directly, so the tests read the status right
            // after push without idling.
            shadowOf(page.openedCamera).invokePreviewCallback(data);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the result, which passes the worker thread of the best image. */
    private WbFaceVerifyResult result() throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds in all. Each round runs the pending
        // main-looper tasks so that a result posted back to the main thread gets delivered.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Exactly one result is required. A second delivery would mean the run was reported twice.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private int status() {
        return page.faceVerifyStatus.f();
    }

    @Test
    public void silentCheckStepsAndTheServerAnswerMappedToTheResult() throws Exception {
        start("1", false, true);
        assertEquals(2, status());
        // Two face frames followed by a dark one are not enough. The no-face tip shows and the
        // status stays 2.
        push(128, 2);
        push(0, 1);
        assertEquals(2, status());
        assertEquals(b_2.getInstance().o().kyc_no_face, page.tipText.getText().toString());
        // Three face frames in a row move the status from 2 to 3.
        push(128, 3);
        assertEquals(3, status());
        assertEquals(1, page.faceVerifyStatus.e());
        // Losing the face drops the status back to 2, and the count of face frames starts over.
        push(0, 1);
        assertEquals(2, status());
        // Three frames reach 3 again, nine more keep it at 3, and the next one (the tenth after
        // reaching 3) moves it to 6.
        push(128, 3 + 9);
        assertEquals(3, status());
        push(128, 1);
        assertEquals(6, status());

        WbFaceVerifyResult result = result();
        assertTrue(result.isSuccess());
        assertEquals("order-1", result.getOrderNo());
        assertEquals("100", result.getLiveRate());
        assertEquals("100", result.getSimilarity());
        assertEquals(40, result.getSign().length());
        assertNull(result.getError());
        assertEquals(9, status());
        assertTrue(host.isFinishing());
    }

    @Test
    public void actionAndReflectChecksWaitForTheirEvidence() throws Exception {
        start("2", false, true);
        // With liveType 2, the same three face frames lead to 4 instead of 3.
        push(128, 3);
        assertEquals(4, status());
        assertEquals(2, page.faceVerifyStatus.e());
        // Steady face frames alone never finish this check. It stays at 4 until a frame with a
        // brighter centre arrives.
        push(128, 12);
        assertEquals(4, status());
        push(160, 1);
        assertEquals(6, status());
        assertTrue(result().isSuccess());

        start("3", false, true);
        // liveType 3 needs thirteen steady frames to reach 4 with detectState 1. Three more frames
        // move detectState to 2, and a dark frame does not leave 4.
        push(128, 3 + 10);
        assertEquals(4, status());
        assertEquals(3, page.faceVerifyStatus.e());
        assertEquals(1, page.detectState);
        push(128, 3);
        assertEquals(2, page.detectState);
        push(0, 1);
        assertEquals(4, status());
        // Lets main-looper work scheduled up to DETECT_DELAY_MS ahead run before the colour frames
        // are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FacePage.DETECT_DELAY_MS));
        // Centre luma rising through 100, 120 and 140 keeps the status at 4. Only the frame at 160
        // completes the step.
        push(100, 1);
        push(120, 1);
        push(140, 1);
        assertEquals(4, status());
        push(160, 1);
        assertEquals(3, page.detectState);
        assertEquals(View.GONE, page.previewMask.getVisibility());
        assertEquals(6, status());
        assertTrue(page.reflectColorData.endsWith(":160"));
        assertTrue(result().isSuccess());
    }

    @Test
    public void exitCameraAndServerErrorsEndWithTheirErrors() throws Exception {
        start("1", false, true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The back key opens the exit dialog. buttonA closes it with no result, and a second back
        // press followed by buttonB ends the run with code 41000.
        page.getView().dispatchKeyEvent(back);
        com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2 dialog =
                (com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2) page.exitDialog;
        dialog.buttonA.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(results.isEmpty());
        page.getView().dispatchKeyEvent(back);
        ((com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2) page.exitDialog).buttonB.performClick();
        WbFaceVerifyResult exit = result();
        assertFalse(exit.isSuccess());
        assertEquals("41000", exit.getError().getCode());
        assertEquals("返回键：用户验证中取消", exit.getError().getReason());
        assertTrue(host.isFinishing());

        start("1", false, false);
        assertEquals("-1", result().getError().getCode());

        start("1", false, true);
        // This is 3 + 1 + 9 frames, the same thirteen that succeed in the silent test. The single
        // luma-180 frame is the only difference, and it turns success into the compare refusal
        // below.
        push(128, 3);
        push(180, 1);
        push(128, 9);
        WbFaceVerifyResult refused = result();
        assertFalse(refused.isSuccess());
        assertEquals("WBFaceErrorDomainCompareServer", refused.getError().getDomain());
        assertEquals("61002", refused.getError().getCode());
    }

    @Test
    public void willStepOffersARetryThenTakesTheNod() throws Exception {
        start("1", true, true);
        // With willMode on, the same thirteen frames stop at status 5 and show the nod layout
        // instead of going on to 6.
        push(128, 3 + 10);
        assertEquals(5, status());
        assertEquals(View.VISIBLE, page.willNodLayout.getVisibility());
        // A second of looper time passes before frames are judged again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, page.faceVerifyStatus.e());
        // Thirty steady frames with no brighter nod frame bring up the retry tip.
        push(128, 30);
        assertEquals(View.VISIBLE, page.retryTipView.getVisibility());
        assertTrue(page.retryEnabled);
        // Clicking the mask restarts the run at status 2 and turns retry off, so the same tip
        // cannot be used twice in a row.
        page.retryTipMask.performClick();
        assertEquals(2, status());
        assertFalse(page.retryEnabled);

        // The second attempt follows the same path, and a luma-160 frame completes it and leaves a
        // recorded video path.
        push(128, 3 + 10);
        assertEquals(5, status());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        push(160, 1);
        assertEquals(6, status());
        assertTrue(result().isSuccess());
        assertNotNull(page.willVideoPath);
    }
}
