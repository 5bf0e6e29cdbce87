// Stand-in for Google datatransport (transport-runtime): TransportBackend.
package backends;

public interface TransportBackend {
}
