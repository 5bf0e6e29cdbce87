// Stand-in for Firebase encoders: an encoding failure.
package encoders;

public class EncodingException extends RuntimeException {
}
