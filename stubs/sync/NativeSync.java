// Stand-in for appcompat's cascading menu state: the menu host it belongs to.
package sync;

public class NativeSync {
    public Object host;
}
