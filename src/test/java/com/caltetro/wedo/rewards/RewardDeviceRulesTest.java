/*
 * Tests the rules beneath the rewards channel without the device key store. These are reading,
 * parsing and matching owner records through `OwnerRecordFiles` and `RewardKeyStorage`,
 * certificate chain validation, the exact bytes of a request proof, and which origins release and
 * debuggable builds accept. The tests also check which action and generation pairs `parseRequest`
 * takes. Channels are built directly on a bare `DartExecutor`, with the debuggable flag set on the
 * application info first. Refusals are read either from the `GeneralSecurityException` of
 * `runWithFileLock` or from the error code that `onMethodCall` gives back at once.
 */
package com.caltetro.wedo.rewards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.AtomicFile;
import android.util.Base64;

import callbacks.StoreCallback;
import filestore.OwnerRecordFiles;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import ownership.RewardKeyStorage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the reward device channel rests on, short of the device key store itself. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class RewardDeviceRulesTest {
    /**
     * The origin that owner records and signed requests use unless a test varies it.
     */
    private static final String ORIGIN = "https://rewards.example";
    /**
     * The error code `onMethodCall` gives when `parseRequest` rejects a call.
     */
    private static final String INVALID = "REWARD_DEVICE_REQUEST_INVALID";
    /** A self-signed P-256 certificate, DER. */
    private static final String CERT = "MIIBbTCCAROgAwIBAgIUMoHqdX58s28L1r+lqnWs32eugtowCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0y"
            + "NjEyMTYxMjI4MDVaFw0yNjEyMTcxMjI4MDVaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARLL72g0PRj"
            + "acbTBbsn+FRp9kXI1GzyuwNvn9+1ZFP3mWRsXhkZGg8hIygw2E79rKfcoyXg+Mmj6j0zGQx1L6sgo1MwUTAdBgNVHQ4EFgQUBk3J"
            + "LipFb5oOBl+Dll40f15iVO0wHwYDVR0jBBgwFoAUBk3JLipFb5oOBl+Dll40f15iVO0wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjO"
            + "PQQDAgNIADBFAiEAkGoN4LlofsQAkBdYhL3kgP9YN5v7qBbFJbM7lCuNXsICIE8fqpnZUk9ZClql7AcI9CCFT6z++7XvTkhtNc+xVtqs";

    @Test
    public void ownerRecordRules() throws Exception {
        // Owner records live in a subfolder of the no-backup files folder.
        File dir = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "reward-keys-v1");
        OwnerRecordFiles files = new OwnerRecordFiles(dir);
        // The store and the file helper share the same folder, so records written through `files`
        // are the ones the store checks.
        RewardKeyStorage store = new RewardKeyStorage(dir, files, new StoreCallback(9));
        UUID binding = UUID.randomUUID();
        byte[] challenge = new byte[32];
        // Built by hand from the binding, account 42, the origin and the SHA-256 of `challenge`.
        byte[] record = ownerRecord(binding, 42L, ORIGIN, MessageDigest.getInstance("SHA-256").digest(challenge));

        // Without a record, reading the chain, signing and creating with a short challenge are
        // refused; nothing is created.
        assertNull(files.readOwnerRecord(binding));
        // With no record, reading the chain is refused as owner unavailable. A creation task with
        // a one-byte challenge and final argument 1 is refused the same way, and one with a
        // 16-byte challenge and final argument 0 as an invalid challenge.
        assertEquals("Reward key owner unavailable", refusal(store, new RewardJob(store, binding, 42L, ORIGIN, 0)));
        assertEquals("Reward key owner unavailable",
                refusal(store, new RewardKeyTask(store, binding, 42L, ORIGIN, new byte[] {1}, 1)));
        assertEquals("Invalid attestation challenge",
                refusal(store, new RewardKeyTask(store, binding, 42L, ORIGIN, new byte[16], 0)));
        // None of the refused tasks left a record behind.
        assertNull(files.readOwnerRecord(binding));

        // Writes the record through `AtomicFile` `startWrite`/`finishWrite`, the same file
        // `readOwnerRecord` reads.
        AtomicFile file = files.ownerFile(binding);
        FileOutputStream out = file.startWrite();
        out.write(record);
        file.finishWrite(out);
        RewardKeyOwner owner = RewardKeyStorage.parseOwnerRecord(files.readOwnerRecord(binding));
        assertEquals(binding, owner.bindingId);
        assertEquals(42L, owner.accountId);
        assertEquals(ORIGIN, owner.origin);
        // A matching account, origin and binding pass without an exception.
        RewardKeyStorage.checkOwnerMismatch(owner, 42L, ORIGIN, binding);

        // Another account, origin or binding does not own the key, and a retried creation must
        // bring the challenge it was first made with.
        assertEquals("Reward key owner mismatch", refusal(store, new RewardJob(store, binding, 43L, ORIGIN, 0)));
        // Only the origin differs here.
        assertEquals("Reward key owner mismatch",
                refusal(store, new RewardJob(store, binding, 42L, "http://127.0.0.1", 0)));
        // A different binding is refused by the match check itself.
        assertThrows(GeneralSecurityException.class,
                () -> RewardKeyStorage.checkOwnerMismatch(owner, 42L, ORIGIN, UUID.randomUUID()));
        // A creation task for another account is refused like a read.
        assertEquals("Reward key owner mismatch",
                refusal(store, new RewardKeyTask(store, binding, 43L, ORIGIN, challenge, 0)));
        byte[] otherChallenge = new byte[32];
        otherChallenge[0] = 1;
        // Changing the first byte changes the challenge's digest, which no longer equals the
        // stored one.
        assertEquals("Existing reward challenge differs",
                refusal(store, new RewardKeyTask(store, binding, 42L, ORIGIN, otherChallenge, 0)));

        // A damaged record is refused: another marker, cut short, or with bytes after it.
        byte[] marker = record.clone();
        // Flips the low bit of the record's first byte, which belongs to the leading marker.
        marker[0] ^= 1;
        // One byte short, and one zero byte too many, since `copyOf` pads with zeros.
        for (byte[] bad : Arrays.asList(marker, Arrays.copyOf(record, record.length - 1),
                Arrays.copyOf(record, record.length + 1))) {
            assertThrows(GeneralSecurityException.class, () -> RewardKeyStorage.parseOwnerRecord(bad));
        }
        // An owner needs a positive account, an origin and a non-nil binding.
        assertThrows(GeneralSecurityException.class, () -> RewardKeyStorage.validateOwner(0L, ORIGIN, binding));
        // An empty origin is refused.
        assertThrows(GeneralSecurityException.class, () -> RewardKeyStorage.validateOwner(42L, "", binding));
        // The nil UUID, all 128 bits zero, is refused as a binding.
        assertThrows(GeneralSecurityException.class, () -> RewardKeyStorage.validateOwner(42L, ORIGIN, new UUID(0L, 0L)));
    }

    @Test
    public void certificateChainRules() throws Exception {
        // Decodes the fixed certificate.
        byte[] cert = Base64.decode(CERT, Base64.DEFAULT);
        // A chain of two copies is accepted.
        List<byte[]> chain = RewardKeyStorage.validateCertChain(Arrays.asList(cert, cert));
        assertEquals(2, chain.size());
        assertArrayEquals(cert, chain.get(0));
        // The returned entry equals the input bytes but is a separate array.
        assertNotSame(cert, chain.get(0));

        // Eleven certificates, one more than the chain may hold.
        List<byte[]> eleven = new ArrayList<>(Collections.nCopies(11, cert));
        byte[] garbled = Arrays.copyOf(cert, 40);
        // An empty chain, too many entries, and a certificate cut to its first 40 bytes are each
        // refused.
        for (List<byte[]> bad : Arrays.asList(Collections.<byte[]>emptyList(), eleven, Arrays.asList(cert, garbled))) {
            assertThrows(GeneralSecurityException.class, () -> RewardKeyStorage.validateCertChain(bad));
        }
    }

    @Test
    public void requestProofBytes() {
        byte[] nonce = new byte[32];
        Arrays.fill(nonce, (byte) 7);
        byte[] bodyHash = new byte[32];
        Arrays.fill(bodyHash, (byte) 9);
        UUID binding = new UUID(1L, 2L);
        UUID challenge = new UUID(3L, 4L);
        // ENROLL's own path, as the proof requires.
        String path = RewardRequestAction.ENROLL.path;

        byte[] proof = RewardRequestProof.buildRequestProof(42L, RewardRequestAction.ENROLL, path, 5L, binding, challenge,
                nonce, bodyHash, "key_0001");

        // Field sizes in order: the 20-byte tag with its closing NUL, a byte 1, the 8-byte account
        // and a byte 2. Then a 2-byte path length and the path, the 8-byte generation, the two
        // 16-byte UUIDs, the 32-byte nonce, the 32-byte body hash, a 1-byte key length and the
        // key. That is 145 bytes plus the path length.
        ByteBuffer expected = ByteBuffer.allocate(20 + 1 + 8 + 1 + 2 + path.length() + 8 + 32 + 32 + 32 + 1 + 8);
        expected.put("WEDO-REWARD-REQUEST\0".getBytes(StandardCharsets.US_ASCII)).put((byte) 1).putLong(42L)
                .put((byte) 2).putShort((short) path.length()).put(path.getBytes(StandardCharsets.US_ASCII))
                .putLong(5L).putLong(1L).putLong(2L).putLong(3L).putLong(4L).put(nonce).put(bodyHash)
                .put((byte) 8).put("key_0001".getBytes(StandardCharsets.US_ASCII));
        // `ByteBuffer` writes big-endian by default, so the proof's multi-byte numbers are
        // big-endian.
        assertArrayEquals(expected.array(), proof);

        // The path must be the action's own, the challenge id non-nil and the key well formed.
        assertThrows(IllegalArgumentException.class, () -> RewardRequestProof.buildRequestProof(42L,
                RewardRequestAction.ENROLL, RewardRequestAction.BIND_DEVICE.path, 5L, binding, challenge, nonce, bodyHash, "key_0001"));
        // A nil challenge id.
        assertThrows(IllegalArgumentException.class, () -> RewardRequestProof.buildRequestProof(42L,
                RewardRequestAction.ENROLL, path, 5L, binding, new UUID(0L, 0L), nonce, bodyHash, "key_0001"));
        // A key containing a space.
        assertThrows(IllegalArgumentException.class, () -> RewardRequestProof.buildRequestProof(42L,
                RewardRequestAction.ENROLL, path, 5L, binding, challenge, nonce, bodyHash, "key 0001"));
    }

    @Test
    public void originRule() throws Exception {
        // A release build, with the debuggable flag cleared.
        RewardChannel release = channel(false);
        assertEquals(ORIGIN, release.parseRequest(new MethodCall("certificateChain", keyArgs(ORIGIN))).origin);
        // Loopback with a port, a trailing slash, and plain http are all rejected in release.
        for (String origin : new String[] {"http://127.0.0.1:8080", "https://rewards.example/", "http://rewards.example"}) {
            assertEquals(origin, INVALID, answer(release, "certificateChain", keyArgs(origin)));
        }
        // Closed so that it does not carry over into the debug channel.
        release.close();

        // Debuggable builds also take loopback and emulator hosts, over http(s), bare, with a port.
        RewardChannel debug = channel(true);
        // Loopback by address and by name, the emulator's host address and IPv6 loopback, with or
        // without a port.
        for (String origin : new String[] {"http://127.0.0.1:8080", "https://localhost", "http://10.0.2.2:3000",
                "http://[::1]:8080"}) {
            assertEquals(origin, debug.parseRequest(new MethodCall("certificateChain", keyArgs(origin))).origin);
        }
        // Rejected even when debuggable: a private LAN address, a non-http scheme, port 0, user
        // info, a path, a query, and no scheme at all.
        for (String origin : new String[] {"http://192.168.1.2:8080", "ftp://127.0.0.1", "http://127.0.0.1:0",
                "http://user@127.0.0.1", "http://127.0.0.1/api", "http://127.0.0.1?a=1", "127.0.0.1"}) {
            assertEquals(origin, INVALID, answer(debug, "certificateChain", keyArgs(origin)));
        }
        debug.close();
    }

    @Test
    public void actionRule() throws Exception {
        // A release channel; the action rules do not depend on the build type here.
        RewardChannel channel = channel(false);
        assertEquals(RewardRequestAction.BIND_DEVICE,
                channel.parseRequest(new MethodCall("signRequest", signArgs("BIND_DEVICE", "0"))).action);
        assertEquals(RewardRequestAction.ENROLL, channel.parseRequest(new MethodCall("signRequest", signArgs("ENROLL", "1"))).action);
        assertEquals(RewardRequestAction.SUBMIT_DAY,
                channel.parseRequest(new MethodCall("signRequest", signArgs("SUBMIT_DAY", "7"))).action);
        // MIGRATE and CLAIM are never signed; binding uses generation 0 and the others a positive one.
        String[][] refused = {{"MIGRATE", "1"}, {"CLAIM", "1"}, {"bind_device", "0"}, {"BIND_DEVICE", "1"}, {"ENROLL", "0"}};
        // Besides MIGRATE and CLAIM, a lower-case action name, BIND_DEVICE with generation 1 and
        // ENROLL with generation 0 are refused.
        for (String[] action : refused) {
            assertEquals(action[0], INVALID, answer(channel, "signRequest", signArgs(action[0], action[1])));
        }
        channel.close();
    }

    private static String refusal(RewardKeyStorage store, RewardAction action) {
        // Returns the message of the exception the store throws, so tests can tell refusals apart.
        return assertThrows(GeneralSecurityException.class, () -> store.runWithFileLock(action)).getMessage();
    }

    /**
     * Layout: an int marker, the binding's two longs, the account long, the origin via `writeUTF`
     * (a 2-byte length and then the text), and the 32-byte digest. For `ORIGIN`, which is 23 ASCII
     * characters, that is 4 + 16 + 8 + 2 + 23 + 32 = 85 bytes.
     */
    private static byte[] ownerRecord(UUID binding, long accountId, String origin, byte[] digest) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The marker the parser checks first; flipping one bit of it makes the record unreadable.
        out.writeInt(1465010993);
        out.writeLong(binding.getMostSignificantBits());
        out.writeLong(binding.getLeastSignificantBits());
        out.writeLong(accountId);
        out.writeUTF(origin);
        out.write(digest);
        return bytes.toByteArray();
    }

    private static RewardChannel channel(boolean debuggable) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        // Sets or clears only the debuggable bit, keeping the other flags, before the channel is
        // built.
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Built on a bare `DartExecutor` rather than an activity's engine; each test closes the
        // channel it made.
        return new RewardChannel(app, new MethodChannel(new DartExecutor(), "com.caltetro.wedo/rewards"));
    }

    private static Map<String, Object> keyArgs(String origin) {
        Map<String, Object> args = new HashMap<>();
        // A valid owner except for the origin under test, with a fresh binding each call.
        args.put("accountId", "42");
        args.put("origin", origin);
        args.put("bindingId", UUID.randomUUID().toString());
        return args;
    }

    /**
     * A well-formed `signRequest` call: a fresh challenge id, a 32-byte zero nonce and the body
     * "{}".
     */
    private static Map<String, Object> signArgs(String action, String generation) {
        Map<String, Object> args = keyArgs(ORIGIN);
        args.put("generation", generation);
        args.put("action", action);
        args.put("challengeId", UUID.randomUUID().toString());
        args.put("nonce", Base64.encodeToString(new byte[32], Base64.NO_WRAP));
        args.put("body", Base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        args.put("idempotencyKey", "key_0001");
        return args;
    }

    /** The channel's immediate answer: an error code, "success", "notImplemented", or null. */
    private static String answer(RewardChannel channel, String method, Map<String, Object> args) {
        // Stays null if the channel has not answered by the time `onMethodCall` returns.
        String[] answer = {null};
        channel.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success";
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = code;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }
}
