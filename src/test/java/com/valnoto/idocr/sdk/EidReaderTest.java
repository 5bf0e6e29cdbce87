/*
 * Checks EidLinkSE init validation, how the request id is rebuilt from the server's first reply,
 * the code, message and outline each failure path delivers, and TravelReader's MRZ input checks.
 * Listeners append strings to events, and the main looper is idled after each call so that posted
 * callbacks have run before the assertions.
 */
package com.valnoto.idocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnoto.idocr.eid.BusyDataProcessor;
import com.valnoto.idocr.eid.TravelReader;
import com.valnoto.idocr.eid.DeviceInfo;
import com.valnoto.idocr.eid.EidEventBus;
import com.valnoto.idocr.eid.SdkConfig;
import com.valnoto.idocr.sdk.bean.EidlinkInitParams;
import com.valnoto.idocr.sdk.bean.EidlinkResult;
import com.valnoto.idocr.sdk.listener.OnEidInitListener;
import com.valnoto.idocr.sdk.listener.OnGetResultListener;
import com.valnoto.jni.EIDReadCardJNI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reader's init checks, its request id and the codes and texts its listener gets. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class EidReaderTest {
    private final List<String> events = new ArrayList<>();

    private final OnEidInitListener initListener = new OnEidInitListener() {
        @Override
        public void onSuccess() {
            events.add("init ok");
        }

        @Override
        public void onFailed(int code) {
            events.add("init " + code);
        }
    };

    private final OnGetResultListener resultListener = new OnGetResultListener() {
        @Override
        public void onSuccess(EidlinkResult result) {
            events.add("ok " + result.reqId);
        }

        @Override
        public void onFailed(int code, String message, String messageOutline) {
            events.add(code + " " + message + " " + messageOutline);
        }
    };

    /**
     * Idles the main looper so that the init listener's posted result is already in events on
     * return.
     */
    private EidLinkSE init(String appId, String host, int port, int envCode) {
        EidLinkSE reader = EidLinkSEFactory.getEidLinkSE(
                new EidlinkInitParams(RuntimeEnvironment.getApplication(), appId, host, port, envCode), initListener);
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    @Test
    public void initChecksAppIdHostPortAndEnvironment() {
        // An app id with a space gives -13003. A host with a port, an octet of 256, port 1 and
        // environment 1234 each give -13009. Only the last call, a 20-character id with a domain
        // host, succeeds.
        init("abc 123", "127.0.0.1", 9443, 26814);
        init("abc1234", "eid.example.com:443", 9443, 26814);
        init("abc1234", "256.1.1.1", 9443, 26814);
        init("abc1234", "127.0.0.1", 1, 26814);
        init("abc1234", "127.0.0.1", 9443, 1234);
        init("abcdefghij0123456789", "eid.example.com", 9443, 26814);
        assertEquals(List.of("init -13003", "init -13009", "init -13009", "init -13009", "init -13009", "init ok"),
                events);
        // The native HTTPS callback goes to the host and port given at init.
        assertEquals("eid.example.com", SdkConfig.serverHost);
        assertEquals(9443, SdkConfig.httpsPort);
    }

    @Test
    public void requestIdTakesTheServerSlotAndDidPiece() throws Exception {
        EidLinkSE reader = init("abc1234", "127.0.0.1", 9443, 26814);
        reader.release();
        SdkConfig.vibrateOnRead = true;
        SdkConfig.maxLength = 18;
        SdkConfig.reqId = DeviceInfo.generateId();
        String generated = SdkConfig.reqId;
        assertEquals(40, generated.length());

        // The server's first reply: status, slot "07", then the encrypted DID.
        String did = "0123456789ABCDEF0123";
        String reply = "00000007" + EIDReadCardJNI.getInstance().encryptJNI(did, 1, SdkConfig.keyIndex);
        // handleBusinessResult returns the 8-character status part and rewrites SdkConfig.reqId
        // from the slot and the decrypted DID.
        assertEquals("00000007", BusyDataProcessor.getInstance().handleBusinessResult(reply));
        // Worked example: 18 characters of the generated id, the slot "07", characters 20 to 22 of
        // the generated id and the first 17 of the DID make 18 + 2 + 3 + 17 = 40 characters;
        // maxLength is 18 here.
        String reqId = generated.substring(0, 18) + "07" + generated.substring(20, 23) + did.substring(0, 17);
        assertEquals(reqId, SdkConfig.reqId);

        // Success and failure both name the request id.
        ((EidLinkSEImpl) reader).setResultListener(resultListener);
        // The success is delivered on the main looper, and the listener gets the rewritten request
        // id as result.reqId.
        EidEventBus.getInstance().notifySuccess(new EidlinkResult("native"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok " + reqId, events.get(events.size() - 1));
    }

    @Test
    public void failuresCarryTheirCodeAndText() {
        EidLinkSE reader = init("abc1234", "127.0.0.1", 9443, 26814);
        // With reqId "P", the outline of the first two failures is "jlbizid" followed by "P".
        SdkConfig.reqId = "P";
        SdkConfig.cardInserted = false;
        // A null argument fails with -13008 and the empty-parameter text.
        reader.readIDCard(null, resultListener);
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown code gets a generic text built from the code itself, so -12345 gives
        // 未知错误(-12345).
        EidEventBus.getInstance().notifyFailed(-12345);
        shadowOf(Looper.getMainLooper()).idle();
        // A failure with its own message passes that message through and leaves the outline empty.
        EidEventBus.getInstance().notifyFailedWithMessage(-20004, "timeout");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("init ok", "-13008 参数为空 jlbizidP", "-12345 未知错误(-12345) jlbizidP",
                "-20004 timeout "), events);
    }

    @Test
    public void travelInputsNeedRealDatesAndPlainNumbers() {
        TravelReader travel = TravelReader.getInstance();
        // 96 is divisible by 4, so 29 February passes. Month 13, 31 April, a '<' in the number and
        // a five-digit date are refused.
        assertTrue(travel.checkInputs("E12345678", "960229", "300131"));
        assertFalse(travel.checkInputs("E12345678", "961301", "300131"));
        assertFalse(travel.checkInputs("E12345678", "960431", "300131"));
        assertFalse(travel.checkInputs("E1234567<", "960101", "300131"));
        assertFalse(travel.checkInputs("E12345678", "96011", "300131"));
    }
}
