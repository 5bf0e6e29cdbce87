package app.crash.report;

/**
 * Initialisation registers descriptors 1 and 2. Any failure there leaves the class unusable.
 */
public final class StubRegistry2 implements encoder.ObjectEncoder {

    public static final StubRegistry2 INSTANCE;

    static {
        INSTANCE = new StubRegistry2();
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        // Always throws. Callers get no return value.
        throw proto.ProtoUtils.error(receiver);
    }
}
