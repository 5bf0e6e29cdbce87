package app.crash.report;

/**
 * Loading this class registers one descriptor, id 1.
 */
public final class StubRegistry1 implements encoder.ObjectEncoder {

    public static final StubRegistry1 INSTANCE;

    static {
        INSTANCE = new StubRegistry1();
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        // Always throws. There is no normal return.
        throw proto.ProtoUtils.error(receiver);
    }
}
