// Stand-in for Google datatransport (transport-runtime): TransportContext.
package runtime;

public class TransportRoute {
    public String backendName;
}
