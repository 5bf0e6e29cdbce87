/*
 * Singleton encoder whose class initializer registers two descriptors for RegisteredType, indices
 * 1 and 2, both with the default policy. invoke never encodes and always ends in an exception.
 */
package app.crash.report;

public final class ProtoEncoder2b implements encoder.ObjectEncoder {

    public static final ProtoEncoder2b INSTANCE;

    static {
        INSTANCE = new ProtoEncoder2b();
        // Registration happens once per class initialization, in index order 1 then 2.
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        // The throwable built for the receiver is thrown, so invoke never returns normally.
        throw proto.ProtoUtils.error(receiver);
    }
}
