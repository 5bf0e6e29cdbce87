// Stand-in for the Turing risk SDK's host probe.
package probe;

import net.HostRequest;

public class HostProbe {
    public final HostRequest request;
    public Object handler;
    public Object payload;

    public HostProbe(HostRequest request) {
        this.request = request;
    }
}
