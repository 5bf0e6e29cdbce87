package app.crash.report;

public final class StubRegistry3Other implements encoder.ObjectEncoder {

    public static final StubRegistry3Other INSTANCE;

    static {
        INSTANCE = new StubRegistry3Other();
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(3, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        throw proto.ProtoUtils.error(receiver);
    }
}
