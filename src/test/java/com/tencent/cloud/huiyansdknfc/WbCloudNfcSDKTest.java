/*
 * Checks WbCloudNfcSDK.init: the order in which it reports missing input (code 600102 naming the
 * field), the 600100 result on a phone without NFC, and the encrypted login against a
 * LocalKycServer that sets up the eID reader. It also supplies the static helpers bundle, VALID,
 * nfcHardware and waitFor, which NfcActivityTest uses too. The private init helper clears results,
 * calls the SDK and returns the first reported line. When the login is still in flight it returns
 * null, and waitFor is then used. tearDown clears the server settings in the shared config
 * singleton.
 */
package com.tencent.cloud.huiyansdknfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The input checks of init, and the encrypted login that starts the eID reader. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class WbCloudNfcSDKTest {
    private final List<String> results = new ArrayList<>();
    /**
     * Records "success", or "code msg" on failure, so one list captures both outcomes.
     */
    private final WbCloudNfcSDK.NfcLoginListener listener = new WbCloudNfcSDK.NfcLoginListener() {
        @Override
        public void onLoginSuccess() {
            results.add("success");
        }

        @Override
        public void onLoginFailed(String code, String msg) {
            results.add(code + " " + msg);
        }
    };
    private LocalKycServer server;

    @After
    public void tearDown() {
        WbCloudNfcConfig.getInstance().setLocalServer(null);
        WbCloudNfcConfig.getInstance().setServerPublicKey(null);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Needs at least seven fields, in the order given in the comment below. The time limit is
     * always 20000 ms, which NfcActivityTest's timeout case relies on.
     */
    static Bundle bundle(String type, String... fields) {
        Bundle bundle = new Bundle();
        // orderNo, appId, version, nonce, userId, sign, ocrCertId
        bundle.putSerializable(WbCloudNfcSDK.INPUT_DATA, new WbCloudNfcSDK.InputData(fields[0], fields[1],
                fields[2], fields[3], fields[4], fields[5], fields[6]));
        bundle.putString(WbCloudNfcSDK.NFC_TYPE, type);
        bundle.putLong(WbCloudNfcSDK.NFC_TIME, 20000L);
        return bundle;
    }

    /**
     * Seven non-empty values. The request paths asserted in both test classes are built from
     * app1234, 1.0.0, nonce1, user1, sign1 and order1.
     */
    static final String[] VALID = {"order1", "app1234", "1.0.0", "nonce1", "user1", "sign1", "cert1"};

    private String init(Context context, Bundle bundle) {
        results.clear();
        WbCloudNfcSDK.getInstance().init(context, bundle, listener);
        // Returns null when init reported nothing synchronously, as when a login request is still
        // running.
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void initChecksItsInputInOrder() {
        Context app = RuntimeEnvironment.getApplication();
        nfcHardware(false);
        assertEquals("600102 传入context为空！", init(null, bundle("1", VALID)));
        assertEquals("600102 传入Bundle对象为空", init(app, null));
        Bundle wrongType = new Bundle();
        // INPUT_DATA holds a String instead of an InputData, which init reports as missing
        // InputData.
        wrongType.putSerializable(WbCloudNfcSDK.INPUT_DATA, "order1");
        assertEquals("600102 传入InputData对象为空", init(app, wrongType));
        // Fields are checked as app id, user id, order, version, nonce, sign, ocrCertId.
        String[] names = {"orderNo", "openApiAppId", "openApiAppVersion", "openApiNonce", "openApiUserId",
                "openApiSign", "ocrCertId"};
        // Lists field indexes in the order init checks them: app id (1), user id (4), order (0),
        // version (2), nonce (3), sign (5), ocrCertId (6).
        int[] order = {1, 4, 0, 2, 3, 5, 6};
        for (int i = 0; i < order.length; i++) {
            String[] fields = VALID.clone();
            // Blanks the i-th checked field and every one checked after it, leaving the earlier
            // ones valid, so the only possible message names order[i]. For example, i = 2 blanks
            // orderNo, version, nonce, sign and ocrCertId, and the message names orderNo.
            for (int j = i; j < order.length; j++) {
                fields[order[j]] = "";
            }
            assertEquals("600102 传入" + names[order[i]] + "为空", init(app, bundle("1", fields)));
        }
        // A travel document also needs its number, birth date and expiry.
        assertEquals("600102 传入travel_card_no为空", init(app, bundle("3", VALID)));
        // Valid input on a phone without NFC fails with 600100, and clears the last read's reqId;
        // each failure reopens init, so no call above was refused as a duplicate.
        NfcParams.setReqId("earlier-read");
        assertEquals("600100 设备不支持NFC", init(app, bundle("1", VALID)));
        assertNull(NfcParams.getReqId());
        assertEquals("1", WbCloudNfcSDK.getInstance().getNfcType());
        assertEquals(20000L, WbCloudNfcSDK.getInstance().getNfcTime());
    }

    /**
     * Sets both the shadow adapter's hardware flag and the package manager's FEATURE_NFC, so the
     * two views of the phone agree.
     */
    static void nfcHardware(boolean exists) {
        ShadowNfcAdapter.setNfcHardwareExists(exists);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, exists);
    }

    /**
     * Each of at most 200 rounds moves the main looper's clock 50 ms and sleeps 25 ms of real
     * time, so background threads can post their callbacks. That is at most about 5 s of real
     * time. If the size is never reached it returns silently and the caller's assertion reports
     * the miss.
     */
    static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    @Test
    public void loginRequestAndReplyRoundTripThroughTheCipherAndStartTheReader() throws Exception {
        // The outer reply has code 0 and an enMsg sealed under the AES key from this very request.
        // The inner JSON holds needAuth, protocolName and the jlParam used to build the reader.
        server = new LocalKycServer((path, plain, key) -> "{\"code\":\"0\",\"msg\":\"ok\",\"enMsg\":\""
                + LocalKycServer.seal("{\"code\":\"0\",\"msg\":\"ok\",\"needAuth\":\"1\",\"protocolName\":\"NFC协议\","
                + "\"jlParam\":{\"nfcAppId\":\"eid1234\",\"nfcServiceIp\":\"127.0.0.1\","
                + "\"nfcServicePort\":\"9989\",\"envCode\":\"26814\"}}", key) + "\"}");
        WbCloudNfcConfig.getInstance().setLocalServer(server.url());
        WbCloudNfcConfig.getInstance().setServerPublicKey(server.publicKey());
        // Starting without a reader means the non-null check below shows that the login reply
        // created it.
        EidLinkManager.eidLinkSE = null;
        nfcHardware(true);

        init(RuntimeEnvironment.getApplication(), bundle("1", VALID));
        waitFor(results, 1);

        assertEquals(List.of("success"), results);
        String request = server.requests.get(0);
        // The login query is built from VALID, with the order number repeated as Tag_orderNo.
        // Everything after the first space is the decrypted body.
        assertTrue(request, request.startsWith("/api/idap/nfcLogin?app_id=app1234&version=1.0.0&nonce=nonce1"
                + "&user_id=user1&sign=sign1&Tag_orderNo=order1 "));
        JsonObject body = JsonParser.parseString(request.substring(request.indexOf(' ') + 1)).getAsJsonObject();
        assertEquals("order1", body.get("orderNo").getAsString());
        assertEquals("cert1", body.get("ocrCertId").getAsString());
        assertTrue(body.get("deviceInfo").getAsString().startsWith("di=;dt=Android;dv="));
        // The decrypted reply set up the eID reader and the consent page.
        assertTrue(EidLinkManager.eidLinkSE != null);
        assertEquals("eid1234", EidLinkManager.appId);
        assertEquals("1", WbCloudNfcSDK.getInstance().getNeedAuth());
        assertEquals("NFC协议", WbCloudNfcSDK.getInstance().getProtocolName());

        // Without the server's public key no request is sent.
        WbCloudNfcConfig.getInstance().setServerPublicKey(null);
        init(RuntimeEnvironment.getApplication(), bundle("1", VALID));
        waitFor(results, 1);
        assertEquals(List.of("600109 登录请求加密参数为空"), results);
        // The count staying at 1 shows that the second init failed before any request was sent.
        assertEquals(1, server.requests.size());
    }
}
