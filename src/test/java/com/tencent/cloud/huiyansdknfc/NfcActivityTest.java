/*
 * Drives NfcActivity under Robolectric through each way a scan can end, and checks the single
 * result the SDK reports to its NfcResultListener. setUp runs init while NFC hardware is absent,
 * so the SDK stores the read's type and time limit. It then turns the hardware on, enables the
 * adapter and grants the NFC permission. Each page comes from open(), which clears results and
 * keeps the controller so tearDown can destroy it. Card reads go through the CardReader stub
 * installed as EidLinkManager.eidLinkSE. The upload case answers from a LocalKycServer. tearDown
 * resets the shared static config so later tests start clean.
 */
package com.tencent.cloud.huiyansdknfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;
import com.valnoto.idocr.sdk.EidLinkSE;
import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.idocr.sdk.listener.OnGetResultListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The result each path of the scan page ends with. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class NfcActivityTest {
    /**
     * One entry per onFinish call, formatted as "code message reqId".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Every page opened in the test, so tearDown can end each one, not just the last.
     */
    private final List<ActivityController<NfcActivity>> pages = new ArrayList<>();
    private LocalKycServer server;

    /** An eID reader that reads every card as the request id "req-1". */
    private static final class CardReader implements EidLinkSE {
        @Override
        public void readIDCard(Tag tag, OnGetResultListener listener) {
            listener.onStart();
            listener.onSuccess(new EidlinkResult("req-1"));
        }

        @Override
        public void readTravel(Tag tag, String no, String birth, String expiry, boolean portrait,
                               OnGetResultListener listener) {
        }

        @Override
        public void setHttpReadTravelPort(int port) {
        }

        @Override
        public void stopReadingCard() {
        }

        @Override
        public void release() {
        }
    }

    @Before
    public void setUp() {
        // Frames only as the test moves the clock, so the looping scan animation does not run
        // it on by itself.
        ShadowChoreographer.setPaused(true);
        // init sets the type and time limit of the read before it fails on the missing NFC.
        WbCloudNfcSDKTest.nfcHardware(false);
        WbCloudNfcSDK.getInstance().init(RuntimeEnvironment.getApplication(),
                WbCloudNfcSDKTest.bundle("1", WbCloudNfcSDKTest.VALID), null);
        // Hardware goes back on after init, so pages opened by the tests see NFC unless a test
        // turns it off again.
        WbCloudNfcSDKTest.nfcHardware(true);
        shadowOf(adapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC);
        WbCloudNfcSDK.getInstance().setNfcResultListener(new WbCloudNfcSDK.NfcResultListener() {
            @Override
            public void onFinish(WBNfcResult result) {
                results.add(result.code + " " + result.message + " " + result.reqId);
            }
        });
        // Starting with no reader means the last case of the failure test, a tag with no reader,
        // gets 600106.
        EidLinkManager.eidLinkSE = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<NfcActivity> page : pages) {
            // Reverses what setup() started, so no activity is left running into the next test.
            page.pause().stop().destroy();
        }
        EidLinkManager.eidLinkSE = null;
        WbCloudNfcConfig.getInstance().setLocalServer(null);
        WbCloudNfcConfig.getInstance().setServerPublicKey(null);
        if (server != null) {
            server.stop();
        }
    }

    private NfcActivity open() {
        // Clearing here means each assertion sees only the result of the page just opened.
        results.clear();
        // setup() drives the activity through create, start and resume until it is visible.
        ActivityController<NfcActivity> page = Robolectric.buildActivity(NfcActivity.class).setup();
        pages.add(page);
        return page.get();
    }

    private static NfcAdapter adapter() {
        return NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
    }

    /**
     * The upload can complete off the main thread, so after dispatching the tag this waits until
     * at least one result arrives or waitFor runs out of rounds.
     */
    private void tag() throws InterruptedException {
        shadowOf(adapter()).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        WbCloudNfcSDKTest.waitFor(results, 1);
    }

    @Test
    public void eachFailurePathEndsThePageWithItsCode() throws Exception {
        WbCloudNfcSDKTest.nfcHardware(false);
        NfcActivity page = open();
        // Runs the main-looper work posted during startup, which delivers the "unsupported"
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        // The trailing "null" is the reqId, because no card was read.
        assertEquals(List.of("600100 设备不支持 null"), results);
        assertTrue(page.isFinishing());
        WbCloudNfcSDKTest.nfcHardware(true);

        // NFC switched off: the dialog's exit button cancels.
        shadowOf(adapter()).setEnabled(false);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is the prompt shown because NFC is switched off. Its yes button ends
        // the page as a user cancel.
        dialog.findViewById(ResourceIds.id.wb_nfc_button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("600101 用户取消操作 null"), results);
        shadowOf(adapter()).setEnabled(true);

        page = open();
        page.findViewById(R.id.wb_nfc_left_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("600101 用户取消操作 null"), results);

        // No card within nfc_time.
        page = open();
        // Moving the paused clock by 20000 ms reaches the NFC_TIME of 20000 that bundle() sets, so
        // the timeout fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(List.of("600103 识别超时 null"), results);
        assertTrue(page.isFinishing());

        // A card, but no eID reader was set up by a login.
        open();
        tag();
        assertEquals(List.of("600106 初始化NFC SDK出错 null"), results);
    }

    @Test
    public void aReadCardIsUploadedAndThePageEndsAfterTheFinishAnimation() throws Exception {
        // Every request is answered with code 400101. The page passes the server's code and msg
        // through, with the reqId taken from the card.
        server = new LocalKycServer((path, plain, key) -> "{\"code\":\"400101\",\"msg\":\"订单已结束\"}");
        WbCloudNfcConfig.getInstance().setLocalServer(server.url());
        WbCloudNfcConfig.getInstance().setServerPublicKey(server.publicKey());
        // The SDK's HTTP client gets the server's base URL as well as the config's local-server
        // setting.
        WbCloudNfcSDK.getInstance().getWeOkHttp().config().baseUrl(server.url());
        EidLinkManager.eidLinkSE = new CardReader();

        NfcActivity page = open();
        tag();
        assertEquals(List.of("400101 订单已结束 req-1"), results);
        assertTrue(page.isFinishing());
        String upload = server.requests.get(0);
        // The query values come from WbCloudNfcSDKTest.VALID. The decrypted body follows the
        // single space.
        assertTrue(upload, upload.startsWith("/api/server/nfcresultupload?app_id=app1234&version=1.0.0&order_no=order1 "));
        assertTrue(upload, upload.contains("\"reqId\":\"req-1\"") && upload.contains("\"nfcCode\":\"0\""));

        // When the upload gets no answer the read still ends, as a network failure.
        server.stop();
        // The field is nulled so tearDown does not stop the server a second time. The next upload
        // finds nothing listening and still reports the card's reqId.
        server = null;
        open();
        tag();
        assertEquals(List.of("600104 网络不给力 req-1"), results);
    }
}
