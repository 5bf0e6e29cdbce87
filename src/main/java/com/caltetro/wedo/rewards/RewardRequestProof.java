package com.caltetro.wedo.rewards;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Pattern;

public abstract class RewardRequestProof {
    public static final Pattern IDEMPOTENCY_KEY_PATTERN = Pattern.compile("[A-Za-z0-9_-]{8,64}");
    public static final byte[] REQUEST_MAGIC = "WEDO-REWARD-REQUEST\u0000".getBytes(StandardCharsets.US_ASCII);
    public static final Pattern PATH_PATTERN = Pattern.compile("/api/v1/notes-circle/wall/[a-z0-9/-]{1,180}");

    public static byte[] buildRequestProof(long accountId, RewardRequestAction action, String path, long generation, UUID bindingId, UUID challengeId, byte[] nonce, byte[] bodyHash, String idempotencyKey) {
        if (accountId <= 0L || action == null || generation < 0L || bindingId == null || bindingId.getMostSignificantBits() == 0L && bindingId.getLeastSignificantBits() == 0L || challengeId.getMostSignificantBits() == 0L && challengeId.getLeastSignificantBits() == 0L || path == null || !PATH_PATTERN.matcher(path).matches() || !path.equals(action.path) || nonce == null || nonce.length != 32 || bodyHash == null || bodyHash.length != 32 || idempotencyKey == null || !IDEMPOTENCY_KEY_PATTERN.matcher(idempotencyKey).matches()) {
            throw new IllegalArgumentException("Invalid reward request proof fields");
        }
        Charset charset = StandardCharsets.US_ASCII;
        byte[] pathBytes = path.getBytes(charset);
        byte[] keyBytes = idempotencyKey.getBytes(charset);
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(256);
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.write(REQUEST_MAGIC);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeLong(accountId);
            dataOutputStream.writeByte(action.code);
            dataOutputStream.writeShort(pathBytes.length);
            dataOutputStream.write(pathBytes);
            dataOutputStream.writeLong(generation);
            dataOutputStream.writeLong(bindingId.getMostSignificantBits());
            dataOutputStream.writeLong(bindingId.getLeastSignificantBits());
            dataOutputStream.writeLong(challengeId.getMostSignificantBits());
            dataOutputStream.writeLong(challengeId.getLeastSignificantBits());
            dataOutputStream.write(nonce);
            dataOutputStream.write(bodyHash);
            dataOutputStream.writeByte(keyBytes.length);
            dataOutputStream.write(keyBytes);
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException iOException) {
            throw new IllegalStateException(iOException);
        }
    }
}
