package app.crash.report;

import encoder.ObjectEncoder;

import proto.ProtoUtils;

public final class ExceptionRegistry3 implements ObjectEncoder {
    public static final ExceptionRegistry3 INSTANCE = new ExceptionRegistry3();

    static {
        Policy defaultPolicy = Policy.DEFAULT;
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(1, defaultPolicy)));
    }

    @Override
    public final void invoke(Object obj, Object continuation) {
        throw ProtoUtils.error(obj);
    }
}
