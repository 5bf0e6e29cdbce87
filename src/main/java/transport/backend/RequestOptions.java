/*
 * Immutable set of request settings: endpoint, session id, user agent, a credentials pair, three
 * boolean flags and a timeout, all stored as given.
 */
package transport.backend;

public final class RequestOptions {
    public final String endpoint;
    public final String sessionId;
    public final String userAgent;
    public final StringPair credentials;
    public final boolean compressed;
    public final boolean retryEnabled;
    public final boolean verbose;
    /**
     * A boxed Integer, so unlike the three boolean flags it can be null when no timeout is given.
     */
    public final Integer timeoutMs;

    public RequestOptions(String endpoint, String sessionId, String userAgent, StringPair credentials, boolean compressed, boolean retryEnabled, boolean verbose, Integer timeoutMs) {
        this.endpoint = endpoint;
        this.sessionId = sessionId;
        this.userAgent = userAgent;
        this.credentials = credentials;
        this.compressed = compressed;
        this.retryEnabled = retryEnabled;
        this.verbose = verbose;
        this.timeoutMs = timeoutMs;
    }
}
