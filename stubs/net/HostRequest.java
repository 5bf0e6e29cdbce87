// Stand-in for the Turing risk SDK's host request and its timeouts.
package net;

public class HostRequest {
    public final String host;
    public int connectTimeout;
    public int readTimeout;

    public HostRequest(String host) {
        this.host = host;
    }
}
