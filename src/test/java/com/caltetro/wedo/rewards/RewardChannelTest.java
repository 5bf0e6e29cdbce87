/*
 * Runs the rewards device channel through `MainActivity`'s Flutter engine, with the test key store
 * standing in for the device's. `deviceBindingAndSigning` creates an attested binding key, checks
 * the owner record, chain, security level, ANDROID_ID signal and a request signature, and then
 * that a closed channel refuses everything. `bodyLimits` calls `parseRequest` directly with bodies
 * at and past the size limits and with bad UTF-8. `busyLimit` fills the worker queue while the key
 * generation lock is held. `call` sends through the engine's `DartExecutor` and polls the main
 * looper until exactly one answer arrives. Its `Result` records a value, an error code or
 * "notImplemented".
 */
package com.caltetro.wedo.rewards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.caltetro.wedo.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import keystore.AndroidKeyStoreProvider;
import ownership.RewardKeyStorage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The rewards device channel from the start, on the device key store. */
@RunWith(RobolectricTestRunner.class)
public class RewardChannelTest {
    /**
     * The method channel name shared with Dart.
     */
    private static final String CHANNEL = "com.caltetro.wedo/rewards";
    /**
     * The origin every owner record in this test is bound to.
     */
    private static final String ORIGIN = "https://rewards.example";
    /**
     * A fixed binding id, so the retry and the chain read find the key made first.
     */
    private static final String BINDING = "6f1c2a9e-3b4d-4e5f-8a7b-1c2d3e4f5a6b";
    /**
     * The error code for a refused key operation.
     */
    private static final String FAILED = "REWARD_DEVICE_FAILED";

    @Test
    public void deviceBindingAndSigning() throws Exception {
        // `setup` takes the activity through create, start and resume, so its engine and
        // `rewardChannel` exist.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        AndroidKeyStoreProvider.securityLevel = KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT;
        assertEquals(Map.of("protocolVersion", 1, "attestationApiAvailable", true), call(app, "support", Map.of()));

        // A 32-byte nonce of fives, sent as Base64 without line breaks, the same encoding the
        // channel is called with throughout.
        byte[] nonce = new byte[32];
        Arrays.fill(nonce, (byte) 5);
        Map<String, Object> create = args(BINDING, "42");
        create.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP));
        // The reply is a list of Base64 DER certificates, leaf first.
        List<String> chain = (List<String>) call(app, "createBindingKey", create);
        // The owner record holds the account, origin and the nonce's digest.
        RewardKeyOwner owner = RewardKeyStorage.parseOwnerRecord(
                app.get().rewardChannel.keyStorage.ownerFiles.readOwnerRecord(UUID.fromString(BINDING)));
        // The account id is sent as the string "42" and stored as a long.
        assertEquals(42L, owner.accountId);
        assertEquals(ORIGIN, owner.origin);
        // The record keeps the SHA-256 digest of the nonce rather than the nonce itself.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(nonce), owner.challengeDigest);
        // The key is attested with the nonce: the leaf carries it and the chain verifies.
        X509Certificate leaf = certificate(chain.get(0));
        // The leaf must be signed by the key of the second certificate.
        leaf.verify(certificate(chain.get(1)).getPublicKey());
        // The extension value is an OCTET STRING wrapping the key description SEQUENCE. In Android
        // key attestation, element 4 of that sequence is the attestation challenge.
        ASN1Sequence description = ASN1Sequence.getInstance(ASN1OctetString.getInstance(
                leaf.getExtensionValue(AndroidKeyStoreProvider.KEY_DESCRIPTION.getId())).getOctets());
        assertArrayEquals(nonce, ASN1OctetString.getInstance(description.getObjectAt(4)).getOctets());
        // A retry with the same nonce gets the same key; the chain can be read again.
        assertEquals(chain, call(app, "createBindingKey", create));
        assertEquals(chain, call(app, "certificateChain", args(BINDING, "42")));
        // Reflects the security level set at the start of the test.
        assertEquals("TRUSTED_ENVIRONMENT", call(app, "keyHardwareSecurity", args(BINDING, "42")));
        // Another account does not own the key.
        assertEquals(FAILED, call(app, "certificateChain", args(BINDING, "43")));

        // ANDROID_ID, lower-cased; a missing, all-zero or known shared id is refused.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Mixed-case, 16 hex digits.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5F2B8C4E9A1D3F70");
        assertEquals("5f2b8c4e9a1d3f70", call(app, "deviceAssociationSignal", args(BINDING, "42")));
        // In turn: a missing id, all zeros, the shared id named above, and only 15 digits; each
        // must be refused.
        for (String id : new String[] {null, "0000000000000000", "9774d56d682e549c", "5f2b8c4e9a1d3f7"}) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, id);
            // The id is the assertion message, so a failure names the case (a missing id prints as
            // "null").
            assertEquals(id, FAILED, call(app, "deviceAssociationSignal", args(BINDING, "42")));
        }

        // The signature verifies over the canonical proof: binding id, then challenge id.
        UUID challengeId = UUID.randomUUID();
        // The proof carries the SHA-256 of these bytes, not the bytes themselves.
        byte[] body = "{\"day\":3}".getBytes(StandardCharsets.UTF_8);
        Map<String, Object> sign = args(BINDING, "42");
        sign.putAll(Map.of("generation", "4", "action", "SUBMIT_DAY", "challengeId", challengeId.toString(),
                "nonce", Base64.encodeToString(nonce, Base64.NO_WRAP), "body", Base64.encodeToString(body, Base64.NO_WRAP),
                "idempotencyKey", "day_0003"));
        // The reply is the Base64 signature.
        byte[] signature = Base64.decode((String) call(app, "signRequest", sign), Base64.NO_WRAP);
        // The leaf key is an EC key, so the signature is ECDSA over SHA-256 of the proof.
        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(leaf.getPublicKey());
        // Rebuilds the proof the channel should have signed from the same inputs: account 42, the
        // action and its own path, generation "4" as 4, the binding and challenge ids, the nonce,
        // the body digest and the idempotency key.
        verifier.update(RewardRequestProof.buildRequestProof(42L, RewardRequestAction.SUBMIT_DAY, RewardRequestAction.SUBMIT_DAY.path,
                4L, UUID.fromString(BINDING), challengeId, nonce, MessageDigest.getInstance("SHA-256").digest(body),
                "day_0003"));
        assertTrue(verifier.verify(signature));
        // Another binding has no key to sign with.
        sign.put("bindingId", UUID.randomUUID().toString());
        assertEquals(FAILED, call(app, "signRequest", sign));

        // Once closed, nothing is answered but REWARD_CHANNEL_CLOSED.
        RewardChannel channel = app.get().rewardChannel;
        // The channel is kept before the activity is destroyed so that it can still be called
        // directly.
        app.pause().stop().destroy();
        List<Object> answers = new ArrayList<>();
        // Calls `onMethodCall` directly; a closed channel answers at once with its close code.
        channel.onMethodCall(new MethodCall("support", Map.of()), result(answers));
        assertEquals(List.of("REWARD_CHANNEL_CLOSED"), answers);
    }

    @Test
    public void bodyLimits() throws Exception {
        // A started activity, so its channel exists and `parseRequest` can be called on it.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        RewardChannel channel = app.get().rewardChannel;
        // BIND_DEVICE takes up to 128 KiB, the other actions 16 KiB; strict UTF-8 without a BOM.
        Object[][] bodies = {{"BIND_DEVICE", "0", 131072, true}, {"BIND_DEVICE", "0", 131073, false},
            {"ENROLL", "1", 16384, true}, {"ENROLL", "1", 16385, false}};
        for (Object[] body : bodies) {
            // A body of ASCII 'a' bytes is valid UTF-8, so only the size decides.
            byte[] bytes = new byte[(Integer) body[2]];
            Arrays.fill(bytes, (byte) 'a');
            // The row is the assertion message, naming the failing case.
            assertEquals(Arrays.toString(body), body[3], parses(channel, (String) body[0], (String) body[1], bytes));
        }
        // The UTF-8 byte order mark EF BB BF before the text is refused.
        assertEquals(false, parses(channel, "ENROLL", "1", new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'a'}));
        // 0xC3 starts a two-byte sequence with no second byte, so the body is not valid UTF-8.
        assertEquals(false, parses(channel, "ENROLL", "1", new byte[] {'a', (byte) 0xc3}));
        // An empty body is refused too.
        assertEquals(false, parses(channel, "ENROLL", "1", new byte[0]));
    }

    @Test
    public void busyLimit() throws Exception {
        // A fresh activity, so the worker queue is empty when the test starts.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        List<Object> answers = new ArrayList<>();
        // The first call holds the worker while it waits for the key generation lock; four more
        // wait in the queue, and the sixth is refused.
        synchronized (RewardKeystore.class) {
            for (int i = 0; i < 6; i++) {
                Map<String, Object> create = args(UUID.randomUUID().toString(), "42");
                create.put("nonce", Base64.encodeToString(new byte[32], Base64.NO_WRAP));
                app.get().getFlutterEngine().getDartExecutor().call(CHANNEL, "createBindingKey", create, result(answers));
            }
            assertEquals(List.of("REWARD_DEVICE_BUSY"), answers);
        }
        // After the lock is released the five accepted calls finish; the loop polls up to 20 s,
        // running main-looper tasks so that results posted there are delivered.
        for (long end = System.currentTimeMillis() + 20000; answers.size() < 6 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(6, answers.size());
        // Answer 0 is the refusal, and the other five are certificate chains.
        assertTrue(answers.subList(1, 6).stream().allMatch(answer -> answer instanceof List));
    }

    /**
     * Reports whether `parseRequest` accepts the body whole: true only if it returns a request
     * whose body has the sent length, false on any exception.
     */
    private static boolean parses(RewardChannel channel, String action, String generation, byte[] body) {
        Map<String, Object> sign = args(BINDING, "42");
        sign.putAll(Map.of("generation", generation, "action", action, "challengeId", UUID.randomUUID().toString(),
                "nonce", Base64.encodeToString(new byte[32], Base64.NO_WRAP),
                "body", Base64.encodeToString(body, Base64.NO_WRAP), "idempotencyKey", "key_0001"));
        try {
            // Comparing lengths catches a body that is accepted but changed in size.
            return channel.parseRequest(new MethodCall("signRequest", sign)).body.length == body.length;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes one Base64 DER entry of a chain reply.
     */
    private static X509Certificate certificate(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64, Base64.NO_WRAP)));
    }

    /**
     * The arguments every key method takes; the account id is passed as a string, as in the calls
     * from Dart.
     */
    private static Map<String, Object> args(String bindingId, String accountId) {
        Map<String, Object> args = new HashMap<>();
        args.put("accountId", accountId);
        args.put("origin", ORIGIN);
        args.put("bindingId", bindingId);
        return args;
    }

    /** Calls the channel as Dart does and waits for the answer: the value, or the error code. */
    private static Object call(ActivityController<MainActivity> app, String method, Map<String, Object> args)
            throws InterruptedException {
        List<Object> answers = new ArrayList<>();
        // The answer can arrive later, so it is collected in a list.
        app.get().getFlutterEngine().getDartExecutor().call(CHANNEL, method, args, result(answers));
        // Polls for up to 10 s, letting main-looper tasks run so that a posted answer is
        // delivered.
        for (long end = System.currentTimeMillis() + 10000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One more idle pass lets any second answer arrive, so the size check catches a call
        // answered twice.
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /**
     * The `Result` keeps only the value or the error code, so assertions can compare either
     * directly.
     */
    private static MethodChannel.Result result(List<Object> answers) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                answers.add(code);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        };
    }
}
