// Stand-in for Firebase datatransport's CCT backend: holds the data encoder.
package encoding;

public class EncoderHolder {
    public Object encoder;
}
