/*
 * Class loading first creates the shared INSTANCE, then registers descriptor 1 for RegisteredType
 * under the default policy; invoke never returns, throwing the error ProtoUtils builds from obj.
 */
package app.crash.report;

import encoder.ObjectEncoder;

import proto.ProtoUtils;

public final class ProtoEncoder1b implements ObjectEncoder {
    public static final ProtoEncoder1b INSTANCE = new ProtoEncoder1b();

    static {
        ProtoUtils.register(ProtoUtils.create(RegisteredType.class, new Descriptor(1, Policy.DEFAULT)));
    }

    @Override
    public final void invoke(Object obj, Object context) {
        throw ProtoUtils.error(obj);
    }
}
