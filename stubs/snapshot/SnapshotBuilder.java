// Stand-in for an SDK's config snapshot builder: the values ConfigSnapshot copies.
package snapshot;

public class SnapshotBuilder {
    public Object appId;
    public Object appKey;
    public Object sampleRate;
    public Object samplePercent;
    public Object timestamp;
    public Object settings;
}
