/*
 * Class initialisation publishes INSTANCE and then registers descriptors 1, 2 and 3 for
 * RegisteredType under the default policy, one after another. A throw from any of them leaves the
 * class unusable, and invoke can only throw.
 */
package app.crash.report;

public final class ProtoEncoder3c implements encoder.ObjectEncoder {

    public static final ProtoEncoder3c INSTANCE;

    static {
        INSTANCE = new ProtoEncoder3c();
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
