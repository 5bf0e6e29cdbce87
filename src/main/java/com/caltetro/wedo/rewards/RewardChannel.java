/*
 * Validates Flutter method-channel arguments for five device methods and hands each accepted call
 * to a single background worker. onMethodCall refuses calls after close, answers support inline,
 * rejects unknown names, runs parseRequest to build a RewardDeviceInput, then queues a
 * RewardRequestRunner. The closed flag and the executor are shared by onMethodCall and close, so a
 * closed channel stops queuing new work.
 */
package com.caltetro.wedo.rewards;

import threading.WorkerThreadFactory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import ownership.RewardKeyStorage;
import filestore.OwnerRecordFiles;
import callbacks.StoreCallback;

/**
 * Answers channel calls for reward device checks. It registers itself on the channel when built
 * and unregisters on close.
 */
public final class RewardChannel
implements AutoCloseable,
MethodChannel.MethodCallHandler {
    /**
     * Error codes sent back through the channel: busy when the worker queue is full, closed after
     * close, and invalid for any parse failure.
     */
    private static final String ERROR_BUSY = "REWARD_DEVICE_BUSY";
    private static final String ERROR_CLOSED = "REWARD_CHANNEL_CLOSED";
    private static final String ERROR_INVALID_REQUEST = "REWARD_DEVICE_REQUEST_INVALID";
    public final MethodChannel channel;
    public final AtomicBoolean closed = new AtomicBoolean();
    public final Context context;
    /**
     * One worker thread with a queue of four; under AbortPolicy, a call arriving while one job
     * runs and four wait is rejected at once and answered with the busy error instead of blocking
     * the caller.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(4), new WorkerThreadFactory(1), new ThreadPoolExecutor.AbortPolicy());
    public final boolean insecureLocalDevelopmentAllowed;
    public final RewardKeyStorage keyStorage;
    public final Handler mainThread = new Handler(Looper.getMainLooper());

    public RewardChannel(Context context, MethodChannel channel) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        // Local development origins are only accepted in debuggable builds.
        this.insecureLocalDevelopmentAllowed =
                (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Key records live under the no-backup directory, which Android leaves out of automatic
        // backup.
        File file = new File(this.context.getNoBackupFilesDir(), "reward-keys-v1");
        this.keyStorage = new RewardKeyStorage(file, new OwnerRecordFiles(file), new StoreCallback(9));
        channel.setHandler(this);
    }

    /**
     * Returns the value only if it is present, a String, non-empty and at most maxLength long;
     * every other case throws IllegalArgumentException, which onMethodCall reports as an invalid
     * request.
     */
    public static String requireString(int maxLength, String key, Map arguments) {
        Object value = arguments.get(key);
        if (value instanceof String) {
            String string = (String) value;
            if (!string.isEmpty() && string.length() <= maxLength) {
                return string;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * UUID.fromString accepts loose forms, so the round trip rejects them: "1-2-3-4-5" parses but
     * prints with zero padding, and uppercase hex prints in lowercase, so both fail the
     * comparison.
     */
    public static UUID requireUuid(String string) {
        UUID uuid = UUID.fromString(string);
        // Only the canonical, non-nil form is accepted.
        if (!uuid.toString().equals(string) || uuid.equals(new UUID(0L, 0L))) {
            throw new IllegalArgumentException();
        }
        return uuid;
    }

    /**
     * Checks every argument in a fixed order and returns a RewardDeviceInput whose fields unused
     * by the method are null or 0; any broken rule throws, and the caller folds all exceptions,
     * URI and charset ones included, into one error.
     */
    public final RewardDeviceInput parseRequest(MethodCall methodCall) throws URISyntaxException, CharacterCodingException {
        Object arguments = methodCall.arguments;
        String method = methodCall.method;
        if (!(arguments instanceof Map)) {
            throw new IllegalArgumentException();
        }
        Map map = (Map) arguments;
        // The arguments must carry exactly the keys expected for the method.
        List<String> keyOnlyMethods = Arrays.asList("certificateChain", "keyHardwareSecurity", "deviceAssociationSignal");
        // Key-only methods take accountId, origin and bindingId; createBindingKey adds nonce; the
        // remaining method, signRequest after onMethodCall's filter, needs all nine keys. An extra
        // or missing key fails the exact set comparison.
        Set<String> expectedKeys = Set.of("accountId", "origin", "bindingId");
        if (!keyOnlyMethods.contains(method)) {
            if ("createBindingKey".equals(method)) {
                expectedKeys = Set.of("accountId", "origin", "bindingId", "nonce");
            } else {
                expectedKeys = Set.of("accountId", "origin", "bindingId", "generation", "action", "challengeId",
                        "nonce", "body", "idempotencyKey");
            }
        }
        if (!map.keySet().equals(expectedKeys)) {
            throw new IllegalArgumentException();
        }
        String accountIdText = requireString(19, "accountId", map);
        if (!accountIdText.matches("[1-9][0-9]{0,18}")) {
            throw new IllegalArgumentException();
        }
        // The regex allows up to 19 digits with no leading zero, but a value above Long.MAX_VALUE,
        // such as 9999999999999999999, makes parseLong throw NumberFormatException, itself an
        // IllegalArgumentException.
        long accountId = Long.parseLong(accountIdText);
        String origin = requireString(160, "origin", map);
        URI uri = new URI(origin);
        String host = uri.getHost();
        // A URI with no host is compared as an empty string and never counts as local.
        boolean localHost = Arrays.asList("localhost", "127.0.0.1", "10.0.2.2", "[::1]", "::1")
                .contains(host == null ? "" : host);
        // The origin must be a bare scheme, host and port.
        if (uri.getUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null
                || (uri.getRawPath() != null && !uri.getRawPath().isEmpty())) {
            throw new IllegalArgumentException();
        }
        // Any origin other than the one fixed string must be a local host using http or https, and
        // is accepted only in debuggable builds; a missing port reads as -1 and passes the port
        // test.
        if (!"https://rewards.example".equals(origin)) {
            if (!this.insecureLocalDevelopmentAllowed || !localHost
                    || !Arrays.asList("http", "https").contains(uri.getScheme())
                    || uri.getPort() == 0 || uri.getPort() > 65535) {
                throw new IllegalArgumentException();
            }
        }
        UUID bindingId = requireUuid(requireString(36, "bindingId", map));
        if (keyOnlyMethods.contains(method)) {
            return new RewardDeviceInput(methodCall.method, accountId, origin, bindingId, null, 0L, null, null, null, null);
        }
        String nonceText = requireString(44, "nonce", map);
        byte[] nonce = Base64.decode(nonceText, Base64.NO_WRAP);
        // 32 bytes encode to exactly 44 Base64 characters, the limit given to requireString;
        // re-encoding rejects text that decodes but is not the canonical encoding of its bytes.
        if (nonce.length < 32 || nonce.length > 32 || !Base64.encodeToString(nonce, Base64.NO_WRAP).equals(nonceText)) {
            throw new IllegalArgumentException();
        }
        if ("createBindingKey".equals(method)) {
            return new RewardDeviceInput(methodCall.method, accountId, origin, bindingId, null, 0L, null, nonce, null, null);
        }
        // valueOf throws for unknown names; MIGRATE and CLAIM exist in the enum but are refused
        // here.
        RewardRequestAction action = RewardRequestAction.valueOf(requireString(16, "action", map));
        if (!Arrays.asList(RewardRequestAction.BIND_DEVICE, RewardRequestAction.ENROLL, RewardRequestAction.SUBMIT_DAY).contains(action)) {
            throw new IllegalArgumentException();
        }
        String generationText = requireString(19, "generation", map);
        if (!generationText.matches("0|[1-9][0-9]{0,18}")) {
            throw new IllegalArgumentException();
        }
        long generation = Long.parseLong(generationText);
        // Binding a device uses generation 0; every other action needs a positive generation.
        if (action == RewardRequestAction.BIND_DEVICE ? generation != 0L : generation < 1L) {
            throw new IllegalArgumentException();
        }
        int maxBodyLength;
        if (action == RewardRequestAction.BIND_DEVICE) {
            maxBodyLength = 131072;
        } else {
            maxBodyLength = 16384;
        }
        // The character limit is the padded Base64 length of the byte limit: (131072 + 2) / 3 * 4
        // = 174764 for binding and (16384 + 2) / 3 * 4 = 21848 otherwise; the decoded length and
        // the round trip are then checked exactly.
        String bodyText = requireString((maxBodyLength + 2) / 3 * 4, "body", map);
        byte[] body = Base64.decode(bodyText, Base64.NO_WRAP);
        if (body.length < 1 || body.length > maxBodyLength
                || !Base64.encodeToString(body, Base64.NO_WRAP).equals(bodyText)) {
            throw new IllegalArgumentException();
        }
        // The body must be strict UTF-8 without a byte order mark.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
        CodingErrorAction errorAction = CodingErrorAction.REPORT;
        // REPORT makes malformed or unmappable bytes throw CharacterCodingException instead of
        // being replaced; the decoded text is then checked only for a leading U+FEFF.
        if (decoder.onMalformedInput(errorAction).onUnmappableCharacter(errorAction).decode(ByteBuffer.wrap(body))
                .toString().startsWith("\ufeff")) {
            throw new IllegalArgumentException();
        }
        String idempotencyKey = requireString(64, "idempotencyKey", map);
        // requireString has already capped the length at 64; the pattern adds the minimum of 8 and
        // the character set, the same pattern RewardRequestProof enforces.
        if (!idempotencyKey.matches("[A-Za-z0-9_-]{8,64}")) {
            throw new IllegalArgumentException();
        }
        return new RewardDeviceInput(methodCall.method, accountId, origin, bindingId, action, generation,
                requireUuid(requireString(36, "challengeId", map)), nonce, body, idempotencyKey);
    }

    @Override
    public final void close() {
        // compareAndSet makes close idempotent: only the first call detaches the handler and calls
        // shutdownNow, which drops queued jobs and interrupts the running one.
        if (this.closed.compareAndSet(false, true)) {
            this.channel.setHandler(null);
            this.executor.shutdownNow();
        }
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        RewardDeviceInput request;
        if (this.closed.get()) {
            result.error(ERROR_CLOSED, "\u6d3b\u52a8\u8bbe\u5907\u670d\u52a1\u5df2\u5173\u95ed", null);
            return;
        }
        if ("support".equals(methodCall.method)) {
            result.success(Map.of("protocolVersion", 1, "attestationApiAvailable", Boolean.TRUE));
            return;
        }
        if (!Arrays.asList("createBindingKey", "certificateChain", "keyHardwareSecurity", "deviceAssociationSignal", "signRequest").contains(methodCall.method)) {
            result.notImplemented();
            return;
        }
        try {
            request = this.parseRequest(methodCall);
        }
        catch (Exception exception) {
            result.error(ERROR_INVALID_REQUEST, "\u8bbe\u5907\u9a8c\u8bc1\u8bf7\u6c42\u65e0\u6548", null);
            return;
        }
        try {
            this.executor.execute(new RewardRequestRunner(this, request, result));
            return;
        }
        catch (RejectedExecutionException rejectedExecutionException) {
            result.error(ERROR_BUSY, "\u8bbe\u5907\u9a8c\u8bc1\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", null);
            return;
        }
    }

}
