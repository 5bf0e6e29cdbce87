// Stand-in for the webview_flutter_android plugin (pigeon): PigeonProxyApiRegistrar, as the WebViewClient callbacks reach it.
package registrar;

public class ProxyRegistrar extends registry.PluginRegistrar {
    public messaging.MessageCodec getCodec() {
        return null;
    }
}
