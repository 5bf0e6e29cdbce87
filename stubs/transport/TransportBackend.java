// Stand-in for Firebase datatransport's CCT backend.
package transport;

import encoding.EncoderHolder;

public class TransportBackend {
    public int readTimeout;
    public EncoderHolder encoder;
}
