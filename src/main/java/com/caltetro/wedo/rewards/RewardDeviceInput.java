package com.caltetro.wedo.rewards;

import java.util.Objects;
import java.util.UUID;

/**
 * Holds one channel request; which fields are used depends on method.
 */
public final class RewardDeviceInput {
  public final String method;
  public final long requestTime;
  public final String alias;
  public final UUID rewardId;
  public final RewardAction2 keyParams;
  public final long validity;
  public final UUID sessionId;
  /**
   * Serves as the 32-byte challenge for createBindingKey and as an input to the canonical request
   * when signing.
   */
  public final byte[] attestationChallenge;
  /**
   * Only its SHA-256 digest is used, and only when signing.
   */
  public final byte[] requestBody;
  public final String requestTag;

  public RewardDeviceInput(
      String method,
      long requestTime,
      String alias,
      UUID rewardId,
      RewardAction2 keyParams,
      long validity,
      UUID sessionId,
      byte[] attestationChallenge,
      byte[] requestBody,
      String requestTag) {
    this.method = method;
    this.requestTime = requestTime;
    this.alias = alias;
    this.rewardId = rewardId;
    this.keyParams = keyParams;
    this.validity = validity;
    this.sessionId = sessionId;
    this.attestationChallenge = attestationChallenge;
    this.requestBody = requestBody;
    this.requestTag = requestTag;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof RewardDeviceInput) {
      RewardDeviceInput other = (RewardDeviceInput) o;
      return this.requestTime == other.requestTime && this.validity == other.validity &&
          Objects.equals(method, other.method) && Objects.equals(alias, other.alias) &&
          Objects.equals(rewardId, other.rewardId) && Objects.equals(keyParams, other.keyParams) &&
          Objects.equals(sessionId, other.sessionId) && Objects.equals(attestationChallenge, other.attestationChallenge) &&
          Objects.equals(requestBody, other.requestBody) && Objects.equals(requestTag, other.requestTag);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    int i = Long.hashCode(this.requestTime);
    i = 31 * (31 * i + Long.hashCode(this.validity)) + Objects.hashCode(this.method);
    i = 31 * (31 * (31 * (31 * i + Objects.hashCode(this.alias)) + Objects.hashCode(this.rewardId)) + Objects.hashCode(this.keyParams));
    i = 31 * (31 * (31 * (i + Objects.hashCode(this.sessionId)) +
        Objects.hashCode(this.attestationChallenge)) +
        Objects.hashCode(this.requestBody));
    return Objects.hashCode(this.requestTag) + i;
  }

  @Override
  public final String toString() {
    // Redacted so ids, alias and request bytes stay out of logs.
    return "RewardDeviceInput[redacted]";
  }
}
