package app.crash.report;

import handlers.Handler2;

import proto.ProtoUtils;

public final class ExceptionRegistry4 implements Handler2 {
    public static final ExceptionRegistry4 INSTANCE = new ExceptionRegistry4();

    static {
        Policy defaultPolicy = Policy.DEFAULT;
        ProtoUtils.register(ProtoUtils.createEntry(RegisteredType.class, new Descriptor(1, defaultPolicy)));
    }

    @Override
    public final void handle(Object obj, Object continuation) {
        throw ProtoUtils.asThrowable(obj);
    }
}
