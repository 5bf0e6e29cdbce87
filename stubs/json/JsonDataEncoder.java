// Stand-in for Firebase encoders: the JSON data encoder.
package json;

public class JsonDataEncoder {
    public Object objectEncoders;
    public Object valueEncoders;
    public Object fallbackEncoder;
    public boolean ignoreNulls;
}
