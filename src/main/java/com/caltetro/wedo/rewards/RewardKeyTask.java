/*
 * Does the binding-key work that has to run under RewardKeyStorage's file lock. Kind 0 creates or
 * reuses an attested EC signing key. It writes the owner record first and only then generates the
 * key, and it returns the validated certificate chain. Any other kind checks the owner record and
 * signs request proof bytes with that key. Both paths refuse to act when the owner record does not
 * match the caller's account, origin and binding.
 */
package com.caltetro.wedo.rewards;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.UUID;

import filestore.OwnerRecordFiles;
import ownership.RewardKeyStorage;

public final class RewardKeyTask implements RewardAction {
  /**
   * Kind 0 creates or reuses the key, and any other value signs.
   */
  public final int kind;
  public final RewardKeyStorage service;
  public final UUID bindingId;
  public final long accountId;
  public final String origin;
  /**
   * Kind 0 reads this as the attestation challenge. Other kinds read it as the request proof to
   * sign.
   */
  public final byte[] challenge;

  public RewardKeyTask(
      RewardKeyStorage service, UUID bindingId, long accountId, String origin, byte[] challenge, int kind) {
    this.kind = kind;
    this.service = service;
    this.bindingId = bindingId;
    this.accountId = accountId;
    this.origin = origin;
    this.challenge = challenge;
  }

  @Override
  public final Object run() throws IOException, GeneralSecurityException {
    switch (kind) {
      case 0: {
        RewardKeyStorage keyStorage = service;
        UUID uuid = bindingId;
        byte[] challengeBytes = challenge;
        byte[] ownerRecord = keyStorage.ownerFiles.readOwnerRecord(uuid);
        RewardKeyOwner rewardKeyOwner = null;
        if (ownerRecord != null) {
            rewardKeyOwner = RewardKeyStorage.parseOwnerRecord(ownerRecord);
        }
        if (rewardKeyOwner == null) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // A key with no owner record cannot be tied to any caller, so creation refuses instead
            // of taking the key over.
            if (keyStore.containsAlias(RewardKeystore.keyAlias(uuid)))
                throw new GeneralSecurityException("Unowned reward key requires recovery");
            // Checked before the owner record is written, so a refused challenge leaves no record.
            if (challengeBytes.length != 32)
                throw new GeneralSecurityException("Invalid attestation challenge");
            OwnerRecordFiles ownerFiles = keyStorage.ownerFiles;
            // Only the SHA-256 digest of the challenge is stored. A later retry proves it holds
            // the same challenge by hashing it again.
            byte[] challengeDigest = MessageDigest.getInstance("SHA-256").digest(challengeBytes);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // owner record format marker
            dataOutputStream.writeInt(RewardKeyStorage.OWNER_RECORD_MARKER);
            // Record layout: marker int, UUID as two longs, account id, modified-UTF origin, then the
            // 32-byte digest.
            dataOutputStream.writeLong(uuid.getMostSignificantBits());
            dataOutputStream.writeLong(uuid.getLeastSignificantBits());
            dataOutputStream.writeLong(accountId);
            // writeUTF throws if the encoded origin exceeds 65535 bytes.
            dataOutputStream.writeUTF(origin);
            dataOutputStream.write(challengeDigest);
            byte[] recordBytes = byteArrayOutputStream.toByteArray();
            AtomicFile atomicFile = ownerFiles.ownerFile(uuid);
            // Writes go to AtomicFile's temporary file. The owner file is replaced only if
            // finishWrite succeeds.
            FileOutputStream fileOutputStream = atomicFile.startWrite();
            try {
                fileOutputStream.write(recordBytes);
                // Syncs the record to disk before finishWrite commits it, so a crash cannot leave
                // a committed but empty record.
                fileOutputStream.getFD().sync();
                atomicFile.finishWrite(fileOutputStream);
            }
            catch (IOException e) {
                // failWrite drops the partial temporary file, and the exception is rethrown so the
                // key is never generated without a record.
                atomicFile.failWrite(fileOutputStream);
                throw e;
            }
        } else {
            // An existing owner must match in account, origin and binding, and the challenge must hash to
            // the stored digest. A retry with identical inputs therefore reaches the key step
            // again instead of failing.
            RewardKeyStorage.checkOwnerMismatch(rewardKeyOwner, accountId, origin, uuid);
            if (!MessageDigest.isEqual(rewardKeyOwner.challengeDigest, MessageDigest.getInstance("SHA-256").digest(challengeBytes)))
                throw new GeneralSecurityException("Existing reward challenge differs");
        }
        // Both the new-owner path and the matching-owner path reach this point. If the key already
        // exists, its chain is reused, which makes retries idempotent.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        ArrayList chain;
        if (keyStore.containsAlias(RewardKeystore.keyAlias(uuid))) {
            chain = RewardKeystore.getCertificateChain(uuid);
        } else {
            // key generation is serialized so that only one caller can create the key
            synchronized (RewardKeystore.class) {
                // The matching-owner path gets here without a length check, so the check is
                // repeated inside the lock.
                if (challengeBytes.length != 32) {
                    throw new GeneralSecurityException("Invalid attestation challenge");
                }
                String alias = RewardKeystore.keyAlias(uuid);
                KeyStore lockedKeyStore = KeyStore.getInstance("AndroidKeyStore");
                lockedKeyStore.load(null);
                // Checked again under the class lock, because another caller may have created the
                // key between the earlier check and now. That case fails instead of reusing the
                // key.
                if (lockedKeyStore.containsAlias(alias)) {
                    throw new GeneralSecurityException("Reward key already exists");
                }
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
                // Generates a P-256 signing key with SHA-256 digests whose attestation embeds a
                // copy of the challenge. That copy is what ties the certificate chain to this
                // request.
                generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests("SHA-256").setAttestationChallenge(challengeBytes.clone()).build());
                generator.generateKeyPair();
                chain = RewardKeystore.getCertificateChain(uuid);
            }
        }
        return RewardKeyStorage.validateCertChain(chain);
      }
      default: {
        RewardKeyStorage keyStorage = service;
        UUID uuid = bindingId;
        byte[] proof = challenge;
        byte[] ownerRecord = keyStorage.ownerFiles.readOwnerRecord(uuid);
        if (ownerRecord == null) {
            throw new GeneralSecurityException("Reward key owner unavailable");
        }
        RewardKeyStorage.checkOwnerMismatch(RewardKeyStorage.parseOwnerRecord(ownerRecord), accountId, origin, uuid);
        // The proof must be 1 to 512 bytes. For example, an empty or 513-byte proof reaches the
        // "Invalid request proof" throw.
        if (proof.length != 0
            && proof.length <= 512) {
            Signature signature;
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // A missing alias or a key that is not a private key fails below.
            Key key = keyStore.getKey(RewardKeystore.keyAlias(uuid), null);
            if (!(key instanceof PrivateKey)) {
                throw new GeneralSecurityException("Reward key unavailable");
            }
            signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign((PrivateKey)key);
            signature.update(proof);
            // SHA256withECDSA gives a DER-encoded signature. The runner then checks that its
            // length is between 8 and 72 bytes.
            return signature.sign().clone();
        }
        throw new GeneralSecurityException("Invalid request proof");
      }
    }
  }
}
