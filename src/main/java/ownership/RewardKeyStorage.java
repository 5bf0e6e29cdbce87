package ownership;

import com.caltetro.wedo.rewards.RewardAction;
import com.caltetro.wedo.rewards.RewardKeyOwner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import callbacks.StoreCallback;
import filestore.OwnerRecordFiles;

/**
 * The reward key store: runs key work under one lock shared by this process and every other
 * process of the app, and checks owner records and certificate chains.
 */
public final class RewardKeyStorage {
    /** Marker at the start of every owner record, as RewardKeyTask writes it. */
    public static final int OWNER_RECORD_MARKER = 1465010993;
    /** FileChannel locks are held per process, so threads of this process also queue here. */
    private static final Object PROCESS_LOCK = new Object();

    public final File keyFile;
    public final OwnerRecordFiles ownerFiles;
    public final StoreCallback callback;

    public RewardKeyStorage(File keyFile, OwnerRecordFiles ownerFiles, StoreCallback callback) {
        this.keyFile = keyFile;
        this.ownerFiles = ownerFiles;
        this.callback = callback;
    }

    /**
     * Runs the action while holding the in-process lock and an exclusive lock on the lock file in
     * the key directory.
     */
    public Object runWithFileLock(RewardAction action) throws IOException, GeneralSecurityException {
        synchronized (PROCESS_LOCK) {
            if (!keyFile.isDirectory() && !keyFile.mkdirs()) {
                throw new IOException("Reward key directory unavailable");
            }
            try (RandomAccessFile lockFile = new RandomAccessFile(new File(keyFile, ".lock"), "rw");
                    FileChannel channel = lockFile.getChannel();
                    FileLock lock = channel.lock()) {
                return action.run();
            }
        }
    }

    /**
     * Reads a record written by RewardKeyTask: marker, binding UUID, account id, origin, then the
     * 32-byte challenge digest. A wrong marker, a short record or trailing bytes are refused.
     */
    public static RewardKeyOwner parseOwnerRecord(byte[] record) throws GeneralSecurityException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            if (in.readInt() != OWNER_RECORD_MARKER) {
                throw new GeneralSecurityException("Invalid reward key owner record");
            }
            UUID bindingId = new UUID(in.readLong(), in.readLong());
            long accountId = in.readLong();
            String origin = in.readUTF();
            byte[] challengeDigest = new byte[32];
            in.readFully(challengeDigest);
            if (in.read() != -1) {
                throw new GeneralSecurityException("Invalid reward key owner record");
            }
            return new RewardKeyOwner(bindingId, accountId, origin, challengeDigest);
        } catch (IOException e) {
            throw new GeneralSecurityException("Invalid reward key owner record", e);
        }
    }

    /** Refuses a key whose stored owner differs from the caller in account, origin or binding. */
    public static void checkOwnerMismatch(RewardKeyOwner owner, long accountId, String origin, UUID bindingId)
            throws GeneralSecurityException {
        if (owner.accountId != accountId || !owner.origin.equals(origin) || !owner.bindingId.equals(bindingId)) {
            throw new GeneralSecurityException("Reward key owner mismatch");
        }
    }

    /** Refuses a non-positive account id, an empty origin and a missing or nil binding id. */
    public static void validateOwner(long accountId, String origin, UUID bindingId) throws GeneralSecurityException {
        if (accountId <= 0L || origin == null || origin.isEmpty() || bindingId == null
                || bindingId.getMostSignificantBits() == 0L && bindingId.getLeastSignificantBits() == 0L) {
            throw new GeneralSecurityException("Invalid reward key owner");
        }
    }

    /**
     * Accepts one to ten certificates that each parse as X.509 and returns a copy, so later changes
     * to the given arrays do not reach the caller.
     */
    public static List<byte[]> validateCertChain(List<byte[]> chain) throws GeneralSecurityException {
        if (chain == null || chain.isEmpty() || chain.size() > 10) {
            throw new GeneralSecurityException("Invalid certificate chain");
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<byte[]> copy = new ArrayList<>(chain.size());
        for (byte[] encoded : chain) {
            if (encoded == null || encoded.length == 0) {
                throw new GeneralSecurityException("Invalid certificate chain");
            }
            factory.generateCertificate(new ByteArrayInputStream(encoded));
            copy.add(encoded.clone());
        }
        return copy;
    }
}
