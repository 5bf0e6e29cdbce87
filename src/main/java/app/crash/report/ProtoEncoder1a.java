/*
 * Singleton encoder whose class initializer registers one descriptor for RegisteredType, index 1
 * with the default policy; invoke never encodes and always ends in an exception.
 */
package app.crash.report;

public final class ProtoEncoder1a implements encoder.ObjectEncoder {

    public static final ProtoEncoder1a INSTANCE;

    static {
        // Registration runs once, when the class is first initialized, for example on the first
        // read of INSTANCE.
        INSTANCE = new ProtoEncoder1a();
        proto.ProtoUtils.register(proto.ProtoUtils.create(
                RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
    }

    @Override
    public void invoke(Object receiver, Object args) {
        // The throwable built for the receiver is thrown, so invoke never returns normally.
        throw proto.ProtoUtils.error(receiver);
    }
}
