// Stand-in for the webview_flutter_android plugin (pigeon): PigeonProxyApiRegistrar, as the WebViewClient callbacks reach it.
package registrar;

public class ProxyRegistrar extends registry.PluginRegistrar {
    public io.flutter.plugin.common.MessageCodec getCodec() {
        return null;
    }
}
