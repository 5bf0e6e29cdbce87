package app.crash.report;

import encoder.ObjectEncoder;

import proto.ProtoUtils;

public final class ExceptionRegistry2 implements ObjectEncoder {
    public static final ExceptionRegistry2 INSTANCE = new ExceptionRegistry2();

    static {
        Policy defaultPolicy = Policy.DEFAULT;
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(1, defaultPolicy)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(2, defaultPolicy)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(3, defaultPolicy)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(4, defaultPolicy)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(5, defaultPolicy)));
    }

    @Override
    public final void invoke(Object obj, Object continuation) {
        throw ProtoUtils.error(obj);
    }
}
