/*
 * Holds the parsed contents of a binding's owner record: binding, account, origin, and the SHA-256
 * digest of the attestation challenge, never the challenge itself. RewardKeyTask compares a
 * caller's challenge against challengeDigest with MessageDigest.isEqual, and checkOwnerMismatch
 * compares the other fields.
 */
package com.caltetro.wedo.rewards;

import java.util.Objects;
import java.util.UUID;

public final class RewardKeyOwner {
  public final UUID bindingId;
  public final long accountId;
  public final String origin;
  public final byte[] challengeDigest;

  public RewardKeyOwner(UUID bindingId, long accountId, String origin, byte[] challengeDigest) {
    this.bindingId = bindingId;
    this.accountId = accountId;
    this.origin = origin;
    this.challengeDigest = challengeDigest;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof RewardKeyOwner) {
      RewardKeyOwner other = (RewardKeyOwner) o;
      return this.accountId == other.accountId &&
          Objects.equals(bindingId, other.bindingId) &&
          Objects.equals(origin, other.origin) &&
          Objects.equals(challengeDigest, other.challengeDigest);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // Builds the hash from the same four fields that equals compares, each folded in with
    // multiplier 31.
    int result = Long.hashCode(this.accountId);
    result = 31 * result + Objects.hashCode(this.bindingId);
    result = 31 * result + Objects.hashCode(this.origin);
    return 31 * result + Objects.hashCode(this.challengeDigest);
  }

  /**
   * Hides the id, origin and digest so they don't reach logs.
   */
  @Override
  public final String toString() { return "RewardKeyOwner[redacted]"; }
}
