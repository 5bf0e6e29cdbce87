/*
 * INSTANCE is created by its field initialiser, and only then does the static block register
 * descriptors 1 to 5 for RegisteredType, each under the default policy. An exception from any
 * registration fails class initialisation, so the class cannot be used afterwards.
 */
package app.crash.report;

import encoder.ObjectEncoder;

import proto.ProtoUtils;

public final class ProtoEncoder5b implements ObjectEncoder {
    public static final ProtoEncoder5b INSTANCE = new ProtoEncoder5b();

    static {
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(2, Policy.DEFAULT)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(3, Policy.DEFAULT)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(4, Policy.DEFAULT)));
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(5, Policy.DEFAULT)));
    }

    @Override
    public final void invoke(Object obj, Object context) {
        // There is no successful path: the method always throws the error built from obj.
        throw ProtoUtils.error(obj);
    }
}
