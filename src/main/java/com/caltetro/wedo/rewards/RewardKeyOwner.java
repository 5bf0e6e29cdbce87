package com.caltetro.wedo.rewards;

import java.util.Objects;
import java.util.UUID;

/**
 * Parsed owner record for one reward key. Fields follow the file layout written by RewardKeyTask.
 */
public final class RewardKeyOwner {
  public final UUID ownerId;
  public final long createdAt;
  public final String label;
  public final byte[] challengeDigest;

  public RewardKeyOwner(UUID ownerId, long createdAt, String label, byte[] challengeDigest) {
    this.ownerId = ownerId;
    this.createdAt = createdAt;
    this.label = label;
    this.challengeDigest = challengeDigest;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof RewardKeyOwner) {
      RewardKeyOwner other = (RewardKeyOwner) o;
      return this.createdAt == other.createdAt &&
          Objects.equals(ownerId, other.ownerId) &&
          Objects.equals(label, other.label) &&
          Objects.equals(challengeDigest, other.challengeDigest);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    int result = Long.hashCode(this.createdAt);
    result = 31 * result + Objects.hashCode(this.ownerId);
    result = 31 * result + Objects.hashCode(this.label);
    return 31 * result + Objects.hashCode(this.challengeDigest);
  }

  /**
   * Hides the id, label and digest so they don't reach logs.
   */
  @Override
  public final String toString() { return "RewardKeyOwner[redacted]"; }
}
