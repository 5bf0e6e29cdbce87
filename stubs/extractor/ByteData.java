// Stand-in for media3: parsable bytes.
package extractor;

public class ByteData {
}
