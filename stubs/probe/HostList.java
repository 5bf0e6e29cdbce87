// Stand-in for the Turing risk SDK's list of hosts to probe.
package probe;

public class HostList {
    public String[] hosts = new String[0];
    public int activeIndex;
}
