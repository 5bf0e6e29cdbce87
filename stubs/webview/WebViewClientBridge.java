// Stand-in for the webview_flutter_android plugin (pigeon): the compat WebViewClient implementation.
package webview;

public class WebViewClientBridge {
    public WebViewClientApi api;
}
