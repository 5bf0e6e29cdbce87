/*
 * Class initialisation sets INSTANCE, then registers descriptors 1 and 2 for RegisteredType in
 * that order; invoke has no normal result and always throws ProtoUtils.error(receiver).
 */
package app.crash.report;

public final class ProtoEncoder2c implements encoder.ObjectEncoder {

    public static final ProtoEncoder2c INSTANCE;

    static {
        INSTANCE = new ProtoEncoder2c();
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        // Reached only when registering descriptor 1 returned normally.
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        throw proto.ProtoUtils.error(receiver);
    }
}
