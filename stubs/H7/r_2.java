// Stand-in for the webview_flutter_android plugin (pigeon): the DownloadListener proxy API.
package H7;

public class r_2 {
    public h a;
}
