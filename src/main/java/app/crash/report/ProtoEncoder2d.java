/*
 * INSTANCE is assigned first, then descriptors 1 and 2 are registered for RegisteredType; if
 * either call throws, class initialisation fails and every later use of the class fails too.
 */
package app.crash.report;

public final class ProtoEncoder2d implements encoder.ObjectEncoder {

    public static final ProtoEncoder2d INSTANCE;

    static {
        INSTANCE = new ProtoEncoder2d();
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
