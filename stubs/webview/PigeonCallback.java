// Stand-in for the webview_flutter_android plugin (pigeon): a callback's empty result handler.
package webview;

public class PigeonCallback {
    public PigeonCallback(int kind) {
    }
}
