// Stand-in for the webview_flutter_android plugin (pigeon): the instance manager.
package H7;

public interface c_2 {
    void a(long identifier, Object instance);
}
