/*
 * Exercises the NFC SDK directly, without MainActivity, against the local identity, eID read and
 * cloud servers that setUp starts fresh for each test. One listener turns every SDK callback into
 * a string in events; next pumps the main looper until enough strings arrive and hands them back,
 * so each assertion sees only the callbacks since the one before. init logs the SDK in ahead of
 * enableReaderMode, and place hands a card to the shadow NFC adapter. tearDown releases the SDK,
 * stops the servers and puts back every static setting the tests change.
 */
package com.caltetro.wedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import com.tencent.cloud.huiyansdknfc.EidLinkManager;
import com.tencent.cloud.huiyansdknfc.WbCloudNfcConfig;
import com.tencent.cloud.huiyansdknfc.WbCloudNfcSDK;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;
import com.valnoto.idocr.eid.ApduSender;
import com.valnoto.idocr.sdk.TravelChip;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import localserver.EidCloudServer;
import localserver.EidReadServer;
import localserver.KycNfcServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The NFC SDK's public calls the app does not make: the travel read and the no-UI reader. */
@RunWith(RobolectricTestRunner.class)
public class NfcSdkCallsTest {
    /**
     * Written by the listener and the login callback and drained by next; the copy-on-write list
     * keeps a read consistent even if a callback adds from another thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Taken when the test object is built, before the travel test swaps the default factory, so
     * tearDown can put it back.
     */
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * A singleton, so state from one init carries into the next call; tearDown releases it after
     * every test.
     */
    private final WbCloudNfcSDK sdk = WbCloudNfcSDK.getInstance();
    private EidReadServer eid;
    private EidCloudServer cloud;
    private KycNfcServer kyc;
    private Activity activity;
    /**
     * Raised by each init, giving the order ids order-1, order-2 and so on within one test.
     */
    private int order;

    /**
     * onFinish is printed as code, message and reqId; the tests cut the reqId off the success
     * prefix and look it up on a server.
     */
    private final WbCloudNfcSDK.NfcResultWithRetryStateListener listener = new WbCloudNfcSDK.NfcResultWithRetryStateListener() {
        @Override
        public void onRetry(int errorCode, String errorMessage) {
            events.add("retry " + errorCode);
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onFinish(WBNfcResult result) {
            events.add(result.code + " " + result.message + " " + result.reqId);
        }

        @Override
        public void onTagDiscovered(Tag tag) {
            events.add("tag");
        }
    };

    @Before
    public void setUp() throws Exception {
        eid = new EidReadServer();
        cloud = new EidCloudServer();
        kyc = new KycNfcServer(eid);
        // The SDK's identity requests go to the local server and are checked against its key until
        // tearDown clears both.
        WbCloudNfcConfig.getInstance().setLocalServer(kyc.url());
        WbCloudNfcConfig.getInstance().setServerPublicKey(kyc.publicKey());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.NFC);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f2b8c4e9a1d3f70");
        activity = Robolectric.setupActivity(Activity.class);
        // The adapter must exist and be enabled before any test places a card or starts reader
        // mode.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        // Released first, while the servers are still up to answer anything the release sends.
        sdk.releaseNfcSdk();
        kyc.close();
        eid.close();
        cloud.close();
        // Set to the cloud's TCP port by the travel test only; 0 undoes that.
        ApduSender.port = 0;
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        WbCloudNfcConfig.getInstance().setLocalServer(null);
        WbCloudNfcConfig.getInstance().setServerPublicKey(null);
        WbCloudNfcConfig.getInstance().setEnableLog(false);
    }

    /** Runs the main looper (its clock too) until n events have come; returns and clears them. */
    private List<String> next(int n, long maxMs) throws Exception {
        // Each pass moves the looper clock 20 ms and sleeps 5 ms of real time so server threads
        // can answer; next(1, 100) makes at most 5 passes.
        for (long t = 0; t < maxMs && events.size() < n; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        List<String> got = List.copyOf(events);
        events.clear();
        return got;
    }

    /** init with this type (and travel card values, with no nfc_time), logged in to the identity server. */
    private void init(String type, String... travel) throws Exception {
        Bundle data = new Bundle();
        data.putSerializable("inputData", new WbCloudNfcSDK.InputData("order-" + ++order, "IDA0001", "1.0.0", "n42",
                "user42", "5A1B", "ocr-7"));
        // Travel reads leave nfc_time unset so init's own window applies; the other types get 20
        // 000 ms, which the timeout step waits out.
        if (travel.length == 0) {
            data.putLong("nfc_time", 20000L);
        }
        data.putString("nfc_type", type);
        for (int i = 0; i < travel.length; i++) {
            // The travel values map by position to number, birth and validity; a fourth value
            // would index past the key array and throw.
            data.putString(new String[]{"travel_card_no", "travel_card_birth", "travel_card_validate"}[i], travel[i]);
        }
        sdk.init(activity, data, new WbCloudNfcSDK.NfcLoginListener() {
            @Override
            public void onLoginSuccess() {
                events.add("login");
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                events.add(code + " " + msg);
            }
        });
        // Every test needs the login to arrive within 5000 ms before reader mode is started.
        assertEquals(List.of("login"), next(1, 5000));
    }

    private void place(Tag tag) {
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }

    @Test
    public void travelReadGoesOverHttpToTheIdentityAndIsUploaded() throws Exception {
        // The identity server forwards to the cloud, which serves only the listed app ids; the
        // chip's commands go to the cloud's TCP port and HTTPS uses the cloud's client socket
        // factory.
        kyc.cloud = cloud;
        cloud.appIds.add("KYCREAD");
        ApduSender.port = cloud.tcpPort();
        HttpsURLConnection.setDefaultSSLSocketFactory(cloud.clientSocketFactory());
        // With logging on, the analytics events reach ShadowLog under WBSimpleAnalytics, which the
        // masking check reads.
        WbCloudNfcConfig.getInstance().setEnableLog(true);
        init("3", "E12345678", "960229", "300131");
        sdk.enableReaderMode(activity, listener);
        ShadowLooper.idleMainLooper();
        // A travel document without nfc_time keeps init's 60 s window.
        assertEquals(60000L, sdk.getNfcTime());
        TravelChip chip = new TravelChip("E12345678", "960229", "300131");
        place(Card.isoDep(chip));
        List<String> done = next(3, 8000);
        assertEquals(List.of("tag", "start"), done.subList(0, 2));
        String reqId = done.get(2).substring("0 识别成功 ".length());
        assertTrue(done.toString(), cloud.travelReads.contains(reqId));
        JSONObject read = new JSONObject(cloud.received.get(0));
        assertEquals(android.util.Base64.encodeToString(chip.dg1, android.util.Base64.NO_WRAP), read.getString("dg1_str"));
        // The analytics events carry the travel card values masked only.
        String events = ShadowLog.getLogsForTag("WBSimpleAnalytics").toString();
        // The nine-character number keeps its first four characters and shows its length:
        // E12345678 becomes E123***(9).
        assertTrue(events.contains("travelCardNo=E123***(9)"));
        assertFalse(events.contains("E12345678") || events.contains("960229") || events.contains("300131"));

        // A chip of another document refuses BAC; an app id the cloud does not serve.
        init("3", "E12345678", "960229", "300131");
        sdk.enableReaderMode(activity, listener);
        ShadowLooper.idleMainLooper();
        // Only the last digit of the number differs from what init was given, so the chip answers
        // with -1 after one retry.
        place(Card.isoDep(new TravelChip("E12345679", "960229", "300131")));
        assertEquals(List.of("tag", "start", "retry -1", "66660010 读卡失败(-1) null"), next(4, 8000));
        // With no app id served, the same valid chip now fails with -20002.
        cloud.appIds.clear();
        init("3", "E12345678", "960229", "300131");
        sdk.enableReaderMode(activity, listener);
        ShadowLooper.idleMainLooper();
        place(Card.isoDep(chip));
        assertEquals(List.of("tag", "start", "retry -20002", "66660010 读卡失败(-20002) null"), next(4, 8000));
    }

    @Test
    public void readerModeReadsTimesOutAndStops() throws Exception {
        Path card = Files.createTempFile("card", "");
        Files.writeString(card, "name 张三\nsex 1\nnation 01\nbirth 19900307\naddress 北京市\nnumber 110108199003071238\n"
                + "issuer 北京市公安局\nstart 20200101\nend 20400101\n");
        // Clears any appId an earlier init left, so enableReaderMode reports 600106 for a missing
        // init.
        EidLinkManager.appId = null;
        sdk.enableReaderMode(activity, listener);
        assertEquals(List.of("600106 未调用初始化接口 null"), next(1, 100));
        init("1");
        sdk.enableReaderMode(activity, listener);
        ShadowLooper.idleMainLooper();
        place(Card.tag(card));
        List<String> done = next(3, 8000);
        assertEquals(List.of("tag", "start"), done.subList(0, 2));
        // A non-null record means the eID read server stored the read under the reqId the SDK
        // reported.
        assertTrue(done.toString(), eid.record(done.get(2).substring("0 识别成功 ".length())) != null);

        // No card within nfc_time: the timeout is uploaded; NFC lost; a release ends it silently.
        sdk.enableReaderMode(activity, listener);
        // No card is placed, so only the 20 000 ms nfc_time window ends the read; the 25 000 ms
        // wait leaves room for it.
        assertEquals(List.of("600103 识别超时 null"), next(1, 25000));
        sdk.enableReaderMode(activity, listener);
        ShadowLooper.idleMainLooper();
        // Two error calls in a row lead to exactly one 600107 event in the expected list.
        sdk.onNfcError(true);
        sdk.onNfcError(false);
        assertEquals(List.of("600107 系统设置中未启用NFC功能 null"), next(1, 100));
        sdk.enableReaderMode(activity, listener);
        ShadowLooper.idleMainLooper();
        sdk.releaseNfcSdk();
        place(Card.tag(card));
        // After the release, the placed card must produce no callback within 1000 ms.
        assertEquals(List.of(), next(1, 1000));
        // With the adapter switched off, enableReaderMode reports 600107 without a card being
        // placed.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        sdk.enableReaderMode(activity, listener);
        assertEquals(List.of("600107 系统设置中未启用NFC功能 null"), next(1, 100));
    }
}
