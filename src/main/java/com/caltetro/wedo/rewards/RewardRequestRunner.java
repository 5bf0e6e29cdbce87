/*
 * Moves channel requests off the caller's thread and sends their replies back through the
 * channel's handler. A kind 0 runner does the work: it picks an operation by method name and runs
 * every key operation under RewardKeyStorage.runWithFileLock. It then posts a kind 1 runner that
 * calls success with the reply, unless the channel has closed by then. Every exception becomes the
 * same posted failure task with code 1, and the exception itself is discarded.
 */
package com.caltetro.wedo.rewards;

import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.flutter.plugin.common.MethodChannel.Result;
import ownership.RewardKeyStorage;
import signing.RewardSignatureEncoder;

public final class RewardRequestRunner implements Runnable {
  /**
   * The first constructor sets 0 and the second sets 1.
   */
  public final int kind;
  public final RewardChannel channel;
  /**
   * Holds a RewardDeviceInput for kind 0 and the finished reply for kind 1.
   */
  public final Object payload;
  public final Result callback;

  public RewardRequestRunner(RewardChannel channel, RewardDeviceInput rewardDeviceInput, Result methodResult) {
    this.kind = 0;
    this.channel = channel;
    this.payload = rewardDeviceInput;
    this.callback = methodResult;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        Result result;
        RewardDeviceInput rewardDeviceInput = (RewardDeviceInput) this.payload;
        UUID uuid = rewardDeviceInput.bindingId;
        result = this.callback;
        RewardChannel rewardChannel = this.channel;

          // Replies and failures are both posted to this handler, never delivered on the current
          // thread.
          Handler handler = rewardChannel.mainThread;
          RewardKeyStorage keyStorage = rewardChannel.keyStorage;
          try {
            String method = rewardDeviceInput.method;
            long accountId = rewardDeviceInput.accountId;
            String origin = rewardDeviceInput.origin;
            Object reply;
            if ("createBindingKey".equals(method)) {
              byte[] challenge = rewardDeviceInput.nonce;
              RewardKeyStorage.validateOwner(accountId, origin, uuid);
              // Rejects a null or wrong-length nonce before taking the lock or touching storage.
              if (challenge == null || challenge.length != 32) {
                throw new GeneralSecurityException("Invalid attestation challenge");
              }
              // The task gets its own copy, so changes to the input's nonce afterwards cannot
              // reach key generation.
              byte[] challengeCopy = challenge.clone();
              List keyChain = (List) keyStorage.runWithFileLock(new RewardKeyTask(keyStorage, uuid, accountId, origin, challengeCopy, 0));
              ArrayList<String> encodedChain = new ArrayList<>();
              reply = encodedChain;
              // The task returns the chain as a list of byte arrays, one per certificate, and each
              // is Base64-encoded for the reply.
              for (byte[] certificate : (List<byte[]>) keyChain) {
                // NO_WRAP makes each certificate one unbroken string.
                encodedChain.add(Base64.encodeToString(certificate, Base64.NO_WRAP));
              }
            } else if ("certificateChain".equals(method)) {
              RewardKeyStorage.validateOwner(accountId, origin, uuid);
              // A kind 0 RewardJob takes the run() path. That path checks the owner record and
              // returns the validated chain.
              List certificateChain = (List) keyStorage.runWithFileLock(new RewardJob(keyStorage, uuid, accountId, origin, 0));
              ArrayList<String> encodedChain = new ArrayList<>();
              reply = encodedChain;
              for (byte[] certificate : (List<byte[]>) certificateChain) {
                encodedChain.add(Base64.encodeToString(certificate, Base64.NO_WRAP));
              }
            }
            else if ("keyHardwareSecurity".equals(method)) {

              RewardKeyStorage.validateOwner(accountId, origin, uuid);
              // The chain itself is not used. The call makes sure the owner matches and the chain
              // validates before the key's security level is reported.
              List certificateChain = (List) keyStorage.runWithFileLock(new RewardJob(keyStorage, uuid, accountId, origin, 0));
              reply = RewardKeystore.getKeySecurityLevel(uuid);

            } else if ("deviceAssociationSignal".equals(method)) {

              RewardKeyStorage.validateOwner(accountId, origin, uuid);
              List certificateChain = (List) keyStorage.runWithFileLock(new RewardJob(keyStorage, uuid, accountId, origin, 0));
              String androidId = Settings.Secure.getString(rewardChannel.context.getContentResolver(), "android_id");
              // rejects missing, malformed and placeholder ids
              if (androidId == null || !androidId.matches("[a-fA-F0-9]{16}") || androidId.matches("0{16}") || androidId.equalsIgnoreCase("9774d56d682e549c")) {
                throw new GeneralSecurityException("Association unavailable");
              }
              // Locale.ROOT keeps the hex letters from being changed by locale-specific case
              // rules.
              reply = androidId.toLowerCase(Locale.ROOT);
            } else {
              // Any method name not matched above is treated as a signing request.
              RewardRequestAction action = rewardDeviceInput.action;
              // The body goes into the proof as its SHA-256 digest. A null body or action throws
              // here and ends as the generic failure.
              byte[] request = RewardRequestProof.buildRequestProof(accountId, action, action.path, rewardDeviceInput.generation, uuid, rewardDeviceInput.challengeId, rewardDeviceInput.nonce, MessageDigest.getInstance("SHA-256").digest(rewardDeviceInput.body), rewardDeviceInput.idempotencyKey);
              RewardKeyStorage.validateOwner(accountId, origin, uuid);
              // Uses the same 1 to 512 byte bounds that RewardKeyTask enforces, so a bad proof is
              // refused before the lock is taken.
              if (request == null || request.length == 0 || request.length > 512) {
                throw new GeneralSecurityException("Invalid canonical request");
              }

              byte[] requestCopy = request.clone();

              byte[] signature = (byte[])keyStorage.runWithFileLock(new RewardKeyTask(keyStorage, uuid, accountId, origin, requestCopy, 1));
              // Accepts signatures of 8 to 72 bytes. For example, a typical 70-byte DER signature
              // passes.
              if (signature.length < 8 || signature.length > 72) {
                throw new GeneralSecurityException("Invalid reward signature");
              }
              reply = RewardSignatureEncoder.encode(Base64.encodeToString(signature, Base64.NO_WRAP));
            }
            // Posts a kind 1 runner that delivers the reply.
            handler.post(new RewardRequestRunner(rewardChannel, result, reply));
          }
          catch (Exception ignored) {
            // Any failure, including a failed cast or a runtime error, is reported the same way,
            // with no detail.
            handler.post(new com.cloudwebrtc.webrtc.utils.RewardFailureTask(rewardChannel, result, 1));
          }

          return;

      }
      default: {
        RewardChannel rewardChannel = this.channel;
        // Once the channel is closed, the reply is dropped and the callback is never called.
        if (rewardChannel.closed.get()) {
          return;
        }
        this.callback.success(this.payload);
        return;
      }
    }


  }

  /**
   * Builds a kind 1 runner whose payload is the reply that success() will deliver.
   */
  public RewardRequestRunner(RewardChannel channel, Result callback, Object result) {
    this.kind = 1;
    this.channel = channel;
    this.callback = callback;
    this.payload = result;
  }
}
