/*
 * The field initialiser creates INSTANCE before the static block registers descriptors 1 to 4 for
 * RegisteredType in order. If a registration throws, the class fails to initialise. invoke never
 * completes normally.
 */
package app.crash.report;

import encoder.ObjectEncoder;

import proto.ProtoUtils;

public final class ProtoEncoder4b implements ObjectEncoder {
    public static final ProtoEncoder4b INSTANCE = new ProtoEncoder4b();

    static {
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(3, Policy.DEFAULT)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(4, Policy.DEFAULT)));
    }

    @Override
    public final void invoke(Object obj, Object context) {
        // Every call throws whatever ProtoUtils.error builds from obj.
        throw ProtoUtils.error(obj);
    }
}
