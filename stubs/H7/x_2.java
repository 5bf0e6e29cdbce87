// Stand-in for the webview_flutter_android plugin (pigeon): the JavaScriptChannel made from Dart.
package H7;

public class x_2 {
    public x_2(String channelName, i_2 api) {
    }
}
