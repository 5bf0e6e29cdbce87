// Stand-in for the webview_flutter_android plugin (pigeon): the instance manager.
package webview;

public class InstanceManager {
    public boolean containsInstance(Object instance) {
        return false;
    }
}
