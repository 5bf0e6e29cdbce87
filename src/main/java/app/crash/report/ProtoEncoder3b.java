/*
 * Singleton encoder whose class initializer registers three descriptors for RegisteredType,
 * indices 1 to 3, each with the default policy. invoke never encodes and always ends in an
 * exception.
 */
package app.crash.report;

public final class ProtoEncoder3b implements encoder.ObjectEncoder {

    public static final ProtoEncoder3b INSTANCE;

    static {
        INSTANCE = new ProtoEncoder3b();
        // Registration happens once, on first initialization of the class, in index order 1, 2, 3.
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(3, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        // The throwable built for the receiver is thrown, so invoke never returns normally.
        throw proto.ProtoUtils.error(receiver);
    }
}
