// Stand-in for the Firebase encoders' two-argument encoder interface (value, context).
package encoder;

public interface ObjectEncoder {
    void invoke(Object value, Object context);
}
