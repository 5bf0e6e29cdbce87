// Stand-in for the Firebase encoders' protobuf field helpers: a field property is made from an
// annotation type and its descriptor, and registered with the encoder being built.
package proto;

public final class ProtoUtils {
    private ProtoUtils() {}

    /** A field property: the annotation type and its descriptor. */
    public static Object create(Class<?> type, Object descriptor) {
        return new Object[] {type, descriptor};
    }

    public static void register(Object property) {
    }

    /** The error a webview pigeon callback reports: code, message and details. */
    public static Object failure(String code, String message, String details) {
        return new Object[] {code, message, details};
    }

    /** The failure thrown when no encoder handles the value. */
    public static RuntimeException error(Object value) {
        return new IllegalStateException("Couldn't find encoder for type " + (value == null ? null : value.getClass().getName()));
    }
}
