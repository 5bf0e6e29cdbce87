// Stand-in for the Firebase encoders' protobuf field descriptor: the field tag and its int encoding.
package app.crash.report;

public final class Descriptor {
    public final int tag;
    public final Policy policy;

    public Descriptor(int tag, Policy policy) {
        this.tag = tag;
        this.policy = policy;
    }
}
