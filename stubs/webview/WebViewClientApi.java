// Stand-in for the webview_flutter_android plugin (pigeon): the WebViewClient proxy API.
package webview;

public class WebViewClientApi {
    public registrar.ProxyRegistrar registrar;
}
