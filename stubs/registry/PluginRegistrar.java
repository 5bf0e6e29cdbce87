// Stand-in for the webview_flutter_android plugin (pigeon): PigeonProxyApiRegistrar; applyEntry is a call of another fragment made under the same name.
package registry;

import java.util.Map;

public class PluginRegistrar {
    public Object instanceManager;
    public Object messenger;

    public io.flutter.plugin.common.MessageCodec codec() {
        return null;
    }

    public void applyEntry(nodes.Node node, nodes.Node parent, mapping.NodeMap map, mapping.NodeMap parentMap, Map.Entry entry) {
    }
}
