/*
 * Singleton encoder whose class initializer registers five descriptors for RegisteredType, indices
 * 1 to 5, each with the default policy. invoke never encodes and always ends in an exception,
 * whatever the receiver.
 */
package app.crash.report;

public final class ProtoEncoder5a implements encoder.ObjectEncoder {

    public static final ProtoEncoder5a INSTANCE;

    static {
        INSTANCE = new ProtoEncoder5a();
        // Registration happens once, on first initialization of the class, for example on the
        // first read of INSTANCE, in index order 1 to 5.
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(3, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(4, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(5, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        // The throwable built for the receiver is thrown, so invoke never returns normally.
        throw proto.ProtoUtils.error(receiver);
    }
}
