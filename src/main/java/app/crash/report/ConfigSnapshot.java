/*
 * Immutable copy of a builder's app id, key, sampling values, timestamp and settings, taken once
 * at construction.
 */
package app.crash.report;

public final class ConfigSnapshot {

    public final String appId;
    public final String appKey;

    public final Float sampleRate;
    public final Float samplePercent;

    public final Long timestamp;
    public final SnapshotSettings settings;

    /**
     * Each value is cast from the builder, so a builder field of another type throws
     * ClassCastException here, while nulls pass through unchanged.
     */
    public ConfigSnapshot(snapshot.SnapshotBuilder builder) {
        this.appId = (String) builder.appId;
        this.appKey = (String) builder.appKey;
        this.sampleRate = (Float) builder.sampleRate;
        this.samplePercent = (Float) builder.samplePercent;
        this.timestamp = (Long) builder.timestamp;
        this.settings = (SnapshotSettings) builder.settings;
    }
}
