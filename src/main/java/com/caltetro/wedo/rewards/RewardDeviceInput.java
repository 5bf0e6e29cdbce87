/*
 * Holds one request from the method channel: who is asking (account, origin, binding), which
 * action, and the generation, challenge id, nonce, body and idempotency key used to build a signed
 * request. RewardRequestRunner reads these fields directly to choose and build its operation. The
 * constructor stores the given arrays as they are, without copying them.
 */
package com.caltetro.wedo.rewards;

import java.util.Objects;
import java.util.UUID;

/**
 * All fields are final, but the nonce and body arrays can still be changed through any reference
 * the caller keeps. RewardRequestRunner clones what it passes on.
 */
public final class RewardDeviceInput {
  public final String method;
  public final long accountId;
  public final String origin;
  public final UUID bindingId;
  public final RewardRequestAction action;
  public final long generation;
  /**
   * Only the signing path reads the challenge id, generation, body and idempotency key. The
   * key-creation path reads the nonce as its 32-byte attestation challenge.
   */
  public final UUID challengeId;
  public final byte[] nonce;
  public final byte[] body;
  public final String idempotencyKey;

  public RewardDeviceInput(
      String method,
      long accountId,
      String origin,
      UUID bindingId,
      RewardRequestAction action,
      long generation,
      UUID challengeId,
      byte[] nonce,
      byte[] body,
      String idempotencyKey) {
    this.method = method;
    this.accountId = accountId;
    this.origin = origin;
    this.bindingId = bindingId;
    this.action = action;
    this.generation = generation;
    this.challengeId = challengeId;
    this.nonce = nonce;
    this.body = body;
    this.idempotencyKey = idempotencyKey;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof RewardDeviceInput) {
      RewardDeviceInput other = (RewardDeviceInput) o;
      return this.accountId == other.accountId && this.generation == other.generation &&
          Objects.equals(method, other.method) && Objects.equals(origin, other.origin) &&
          Objects.equals(bindingId, other.bindingId) && Objects.equals(action, other.action) &&
          Objects.equals(challengeId, other.challengeId) && Objects.equals(nonce, other.nonce) &&
          Objects.equals(body, other.body) && Objects.equals(idempotencyKey, other.idempotencyKey);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // Folds every field into the hash with multiplier 31, starting from the account id. It uses
    // the same fields that equals compares, so equal objects get equal hashes.
    int i = Long.hashCode(this.accountId);
    i = 31 * (31 * i + Long.hashCode(this.generation)) + Objects.hashCode(this.method);
    i = 31 * (31 * (31 * (31 * i + Objects.hashCode(this.origin)) + Objects.hashCode(this.bindingId)) + Objects.hashCode(this.action));
    i = 31 * (31 * (31 * (i + Objects.hashCode(this.challengeId)) +
        Objects.hashCode(this.nonce)) +
        Objects.hashCode(this.body));
    return Objects.hashCode(this.idempotencyKey) + i;
  }

  @Override
  public final String toString() {
    // Redacted so ids, origin and request bytes stay out of logs.
    return "RewardDeviceInput[redacted]";
  }
}
