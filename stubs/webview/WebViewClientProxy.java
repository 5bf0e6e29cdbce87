// Stand-in for the webview_flutter_android plugin (pigeon): the WebViewClient implementation.
package webview;

public class WebViewClientProxy {
    public WebViewClientApi api;
}
