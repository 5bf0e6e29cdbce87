/*
 * Drives the eID SDK's public entry points end to end against local servers and the TeIDAuthEngine
 * carrier flags: web EC and eID signing, travel-chip callback reading, the app eID code,
 * environment checks and latency probing. The tests assert on the strings their listeners record.
 * setUp builds a reader through EidLinkSEFactory aimed at the cloud's HTTPS port, routes
 * ApduSender to the cloud's TCP port and clears the carrier flags. tearDown closes the cloud and
 * puts back the static SdkConfig, ApduSender and socket-factory state so that one test does not
 * leak into the next. Callbacks only append to events, and await and next pump the main looper
 * until enough events have come; next also drains them between assertions.
 */
package com.valnoto.idocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;

import com.valnoto.idocr.eid.ApduSender;
import com.valnoto.idocr.eid.BaseEidReader;
import com.valnoto.idocr.eid.TravelReader;
import com.valnoto.idocr.eid.EidOpenCallback;
import com.valnoto.idocr.eid.EidCardReader;
import com.valnoto.idocr.eid.EidManager;
import com.valnoto.idocr.eid.EidWebController;
import com.valnoto.idocr.eid.HexUtils;
import com.valnoto.idocr.eid.SdkConfig;
import com.valnoto.idocr.sdk.bean.EidlinkInitParams;
import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.idocr.sdk.listener.OnCardPlaceListener;
import com.valnoto.idocr.sdk.listener.OnEidInitListener;
import com.valnoto.idocr.sdk.listener.OnGetDelayListener;
import com.valnoto.idocr.sdk.listener.OnGetEidStatusListener;
import com.valnoto.idocr.sdk.listener.OnGetResultListener;
import com.valnoto.idocr.sdk.place.CardPlaceUtils;
import com.valnoto.idocr.sdk.util.DelayUtil;
import com.valnoto.jni.EIDReadCardJNI;

import localserver.EidCloudServer;
import localserver.LatencyServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The eID reader's public calls that nothing in the app makes, each run against the eID cloud
 * stand-in, the phone eID stand-in (its carrier setting) and the latency server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class EidPublicCallsTest {
    /**
     * Registered with the cloud in setUp; tests clear appIds to make the server refuse this id,
     * then add it back.
     */
    private static final String APP_ID = "abc1234";
    /**
     * A concurrent list, because callbacks may append from other threads while await polls its
     * size and next copies and clears it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test swaps in the cloud's client factory, so that tearDown can restore
     * the JVM-wide default.
     */
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
    private EidCloudServer cloud;

    /**
     * The shared result listener records "start", or "ok <reqId>" with the data appended when
     * there is any, or the bare failure code such as "-20004"; the assertions compare exactly
     * these strings.
     */
    private final OnGetResultListener results = new OnGetResultListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onSuccess(EidlinkResult result) {
            events.add("ok " + result.reqId + (result.getData() == null ? "" : " " + result.getData()));
        }

        @Override
        public void onFailed(int code, String message, String messageOutline) {
            events.add(String.valueOf(code));
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = new EidCloudServer();
        cloud.appIds.add(APP_ID);
        BaseEidReader reader = (BaseEidReader) EidLinkSEFactory.getEidLinkSE(new EidlinkInitParams(context, APP_ID,
                "127.0.0.1", cloud.httpsPort(), 26814), new OnEidInitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int code) {
                events.add("init " + code);
            }
        });
        reader.setResultListener(results);
        // ApduSender.port is static, so it is pointed at this test's cloud here and zeroed again
        // in tearDown.
        ApduSender.port = cloud.tcpPort();
        // Every test starts with no eID carrier and eID not opened; tests set these flags to reach
        // the later checks.
        TeIDAuthEngine.carrier = null;
        TeIDAuthEngine.opened = false;
    }

    @After
    public void tearDown() {
        cloud.close();
        // These static fields outlive the test: without these resets, the next test would inherit
        // the port, the travel-over-HTTP setting and a cached device id.
        ApduSender.port = 0;
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        SdkConfig.travelOverHttp = true;
        SdkConfig.deviceIdCache = null;
    }

    /** Runs the main looper (and its clock) until n events have come, or `rounds` rounds of 10 ms. */
    private List<String> await(int n, int rounds) throws InterruptedException {
        // Each round advances the looper clock by 100 ms but sleeps only 10 ms of real time, so
        // delayed posts fire quickly; 3000 rounds allow about 30 s of real waiting. The live list
        // is returned, not a copy.
        for (int i = 0; i < rounds && events.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return events;
    }

    private List<String> next(int n) throws InterruptedException {
        // Takes whatever has come, even if that is fewer than n, so a missing event shows up as a
        // failed equality. It then clears the list so later assertions only see later events.
        await(n, 3000);
        List<String> got = List.copyOf(events);
        events.clear();
        return got;
    }

    @Test
    public void openAndStatusFollowTheCarrier() throws Exception {
        EidOpenCallback open = new EidOpenCallback() {
            @Override
            public void onSuccess() {
                events.add("opened");
            }

            @Override
            public void onFailed(String msg) {
                events.add(msg);
            }
        };
        OnGetEidStatusListener status = new OnGetEidStatusListener() {
            @Override
            public void isOpened() {
                events.add("is opened");
            }

            @Override
            public void onFailed(String msg) {
                events.add(msg);
            }
        };
        // With carrier null, opening and the status check (even one asked to open) both fail with
        // the same no-carrier message.
        EidManager.getInstance().openEid(open);
        assertEquals(List.of("no eID carrier on this device[RC_01]"), next(1));
        EidManager.getInstance().checkEidStatus(context, true, status);
        assertEquals(List.of("no eID carrier on this device[RC_01]"), next(1));

        TeIDAuthEngine.carrier = "SE-4401";
        // With a carrier but eID closed, a status check that is not allowed to open reports it as
        // not opened and names the carrier.
        EidManager.getInstance().checkEidStatus(context, false, status);
        assertEquals(List.of("eID is not opened on carrier SE-4401"), next(1));
        // Asked to open at once, the status check opens eID; later checks find it open.
        EidManager.getInstance().checkEidStatus(context, true, status);
        assertEquals(List.of("is opened"), next(1));
        EidManager.getInstance().checkEidStatus(context, false, status);
        assertEquals(List.of("is opened"), next(1));
        // Once eID is opened, openEid succeeds as well.
        EidManager.getInstance().openEid(open);
        assertEquals(List.of("opened"), next(1));
    }

    /** The wallet app: the request the reader opened it with, once it has come. */
    private String wallet() throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent.getDataString();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void webEcAndEidSignGoThroughTheWallet() throws Exception {
        EidWebController web = EidWebController.getInstance();
        // The signing status is queried over HTTPS.
        HttpsURLConnection.setDefaultSSLSocketFactory(cloud.clientSocketFactory());
        // The controller's status queries go to the cloud's HTTPS port.
        web.port = cloud.httpsPort();
        // The cloud's session key is the hex-decoded output of the native encryptJNI for an empty
        // text with mode 2 and key index 0.
        cloud.sessionKey = HexUtils.hexToBytes(EIDReadCardJNI.getInstance().encryptJNI("", 2, 0));
        // The first argument is empty here; the second is the display text, which is checked
        // further below.
        web.readWebEc("", "pay 10.00");
        assertEquals(List.of("start"), next(1));
        // The eID code request, then (once the wallet confirmed it) the signing.
        String code = wallet();
        // The first wallet launch must be the eID code request (eidCodeUrl plus "ec"). walletReply
        // answers it, and the reader then goes on to the signing request (eidSignUrl plus "sr").
        assertTrue(code, code.startsWith(web.eidCodeUrl + "ec"));
        cloud.walletReply(code);
        String sign = wallet();
        assertTrue(sign, sign.startsWith(web.eidSignUrl + "sr"));
        cloud.walletReply(sign);
        List<String> success = next(1);
        // Success names the request id held in SdkConfig.reqId and carries no data.
        assertEquals(List.of("ok " + SdkConfig.reqId), success);
        // With business data the confirmed code request completes it.
        web.readWebEc("", "pay 10.00", "order 77");
        cloud.walletReply(wallet());
        success = next(2);
        assertEquals(List.of("start", "ok " + SdkConfig.reqId), success);
        // A wallet that never answers, an app id the server refuses, and bad display text.
        web.readWebEc("", "pay 10.00");
        wallet();
        assertEquals(List.of("start", "-35005"), next(2));
        // A status answer the reader cannot read (no result) is a failure too.
        web.queryCallback.onSuccess("sign", "{\"msg\":\"\"}");
        assertEquals(List.of("-53001"), next(1));
        // An empty display text fails with -13008 and a 141-character one with -13009, neither
        // with a "start" event.
        web.readWebEc("", "");
        web.readWebEc("", "x".repeat(141));
        assertEquals(List.of("-13008", "-13009"), next(2));
        // With no app ids registered, the cloud refuses the request and the read ends with -20002.
        cloud.appIds.clear();
        web.readWebEc("", "pay 10.00");
        assertEquals(List.of("start", "-20002"), next(2));
        cloud.appIds.add(APP_ID);

        // eID signing needs the device id, an opened eID and a carrier the server knows.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f7a0c93d2b846");
        web.readEidSign("", "sign contract 9", null, null, null);
        assertEquals(List.of("start", "-33003"), next(2));
        TeIDAuthEngine.carrier = "SE-4401";
        TeIDAuthEngine.opened = true;
        // Opened on a carrier the cloud does not list, signing fails with -20002.
        web.readEidSign("", "sign contract 9", null, null, null);
        assertEquals(List.of("start", "-20002"), next(2));
        cloud.carriers.add("SE-4401");
        web.readEidSign("", "sign contract 9", null, null, null);
        success = next(2);
        // The success data is 44 Base64 characters ending in one '=', which is 32 bytes: 10 full
        // 3-byte groups give 40 characters, and the remaining 2 bytes give 3 characters plus one
        // pad.
        assertTrue(success.toString(), success.get(1).matches("ok " + SdkConfig.reqId + " [A-Za-z0-9+/]{43}="));
        // The cloud also received result reports as "code;n" strings, among them 999 with 3, the
        // unanswered wallet's -35005 with 3 and the refusal's -20002 with 4.
        assertTrue(cloud.received.containsAll(List.of("999;3", "-35005;3", "-20002;4")));
    }

    @Test
    public void callbackReadTakesTheChipBehindTheHostsReader() throws Exception {
        // The upload over the eID link (the HTTP one belongs to the NFC travel read).
        SdkConfig.travelOverHttp = false;
        // The chip's BAC keys and DG1 come from the same three MRZ fields the read is given, so
        // mutual authentication succeeds.
        TravelChip chip = new TravelChip("E12345678", "960229", "300131");
        TravelReader travel = TravelReader.getInstance();
        travel.startCallbackRead(chip, "E12345678", "960229", "300131", false);
        List<String> success = next(2);
        assertEquals(List.of("start", "ok " + SdkConfig.reqId), success);
        // The first thing the cloud received is the upload JSON: DG1 as Base64 without line breaks
        // under dg1_str, and the app id under cid. The second is the report "999;1".
        JSONObject upload = new JSONObject(cloud.received.get(0));
        assertEquals(Base64.encodeToString(chip.dg1, Base64.NO_WRAP), upload.getString("dg1_str"));
        assertEquals(APP_ID, upload.getString("cid"));
        assertEquals("999;1", cloud.received.get(1));

        // A chip whose MRZ differs refuses BAC; missing and malformed inputs.
        travel.startCallbackRead(new TravelChip("E12345679", "960229", "300131"), "E12345678", "960229", "300131",
                false);
        assertEquals(List.of("start", "-1"), next(2));
        // Input checks fail before any "start": a null chip gives -13008.
        travel.startCallbackRead(null, "E12345678", "960229", "300131", false);
        assertEquals(List.of("-13008"), next(1));
        // 960230 would be 30 February, which is not a real date, so the read gives -13009.
        travel.startCallbackRead(chip, "E12345678", "960230", "300131", false);
        assertEquals(List.of("-13009"), next(1));
        // A blank document number counts as empty and gives -13008.
        travel.startCallbackRead(chip, " ", "960229", "300131", false);
        assertEquals(List.of("-13008"), next(1));
    }

    @Test
    public void appeidCodeNeedsAnOpenedCarrierTheServerKnows() throws Exception {
        // The app eID code needs a carrier, eID opened on it, and a carrier the cloud lists. No
        // carrier or not opened gives -99012; an unknown carrier gives -20002.
        EidCardReader.getInstance().startAuthThread();
        assertEquals(List.of("-99012"), next(1));
        TeIDAuthEngine.carrier = "SE-4401";
        EidCardReader.getInstance().startAuthThread();
        assertEquals(List.of("-99012"), next(1));

        TeIDAuthEngine.opened = true;
        EidCardReader.getInstance().startAuthThread();
        assertEquals(List.of("-20002"), next(1));
        cloud.carriers.add("SE-4401");
        EidCardReader.getInstance().startAuthThread();
        List<String> success = next(1);
        // Success names the 40-character request id.
        assertEquals(List.of("ok " + SdkConfig.reqId), success);
        assertEquals(40, SdkConfig.reqId.length());

        // With the cloud closed the connection fails, giving -20004.
        cloud.close();
        EidCardReader.getInstance().startAuthThread();
        assertEquals(List.of("-20004"), next(1));
    }

    @Test
    public void environmentCheckInitsAndAuthenticatesTheAppId() throws Exception {
        // The environment check talks HTTPS to the cloud, so the cloud's client socket factory
        // becomes the default; tearDown restores it.
        HttpsURLConnection.setDefaultSSLSocketFactory(cloud.clientSocketFactory());
        OnCardPlaceListener place = new OnCardPlaceListener() {
            @Override
            public void onSuccess(int code) {
                events.add("ok " + code);
            }

            @Override
            public void onFailed(int code, String message) {
                events.add(code + " " + message);
            }
        };
        int port = cloud.httpsPort();
        // NFC is set off for this test; a valid call then reports success with code 0.
        SdkConfig.nfcEnabled = false;
        // 0x68BE is 26814, the same environment code setUp passes at init; 1234 below is refused.
        CardPlaceUtils.getCardPlace("127.0.0.1", port, APP_ID, 0x68BE, place);
        assertEquals(List.of("ok 0"), next(1));
        // An app id the cloud does not know and one with a space both give -13003; a blank host
        // gives -13008.
        CardPlaceUtils.getCardPlace("127.0.0.1", port, "xyz7890", 0x68BE, place);
        assertEquals(List.of("-13003 appId无效"), next(1));
        CardPlaceUtils.getCardPlace(" ", port, APP_ID, 0x68BE, place);
        assertEquals(List.of("-13008 参数为空"), next(1));
        CardPlaceUtils.getCardPlace("127.0.0.1", port, "abc 123", 0x68BE, place);
        assertEquals(List.of("-13003 appId无效"), next(1));
        // A host that carries a port, port 1, and environment 1234 are each refused with -13009,
        // as init refuses them too.
        CardPlaceUtils.getCardPlace("127.0.0.1:80", port, APP_ID, 0x68BE, place);
        CardPlaceUtils.getCardPlace("127.0.0.1", 1, APP_ID, 0x68BE, place);
        CardPlaceUtils.getCardPlace("127.0.0.1", port, APP_ID, 1234, place);
        assertEquals(List.of("-13009 参数不合法", "-13009 参数不合法", "-13009 参数不合法"), next(3));
        cloud.close();
        // With the cloud closed, the check gives -20004.
        CardPlaceUtils.getCardPlace("127.0.0.1", port, APP_ID, 0x68BE, place);
        assertEquals(List.of("-20004 网络连接失败"), next(1));
    }

    @Test
    public void latencyIsTheAverageProbeOrTheFirstError() throws Exception {
        OnGetDelayListener delay = new OnGetDelayListener() {
            @Override
            public void onSuccess(int ms) {
                events.add(String.valueOf(ms));
            }

            @Override
            public void onFailed(int code) {
                events.add("failed " + code);
            }
        };
        try (LatencyServer server = new LatencyServer()) {
            // Each probe is answered after 40 ms. Three probes average to at least 40 and well
            // under a second, and the same number is kept in SdkConfig.delayText.
            server.delayMs = 40;
            DelayUtil.getDelayTime("127.0.0.1", server.port(), 3, delay);
            int average = Integer.parseInt(next(1).get(0));
            assertTrue(average >= 40 && average < 1000);
            assertEquals(String.valueOf(average), SdkConfig.delayText);
            // Dropped after the first probe: the error is the outcome, and no average follows.
            server.answers = 1;
            DelayUtil.getDelayTime(3, delay);
            assertEquals(List.of("-20004"), next(1));
            assertEquals(List.of(), await(1, 50));
            // A probe count of 6 is refused on the delay listener with -13011.
            DelayUtil.getDelayTime(6, delay);
            assertEquals(List.of("failed -13011"), next(1));
        }
        // After the server has closed, a single probe fails with -20004, again on the result
        // listener.
        DelayUtil.getDelayTime(1, delay);
        assertEquals(List.of("-20004"), next(1));
    }
}
