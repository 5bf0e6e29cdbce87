// Stand-in for the webview_flutter_android plugin (pigeon): the DownloadListener made from Dart.
package H2;

public class l_2 {
    public l_2(H7.r_2 api, int kind) {
    }
}
