package app.crash.report;

public final class StubRegistry2Third implements encoder.ObjectEncoder {

    public static final StubRegistry2Third INSTANCE;

    static {
        INSTANCE = new StubRegistry2Third();
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        throw proto.ProtoUtils.error(receiver);
    }
}
