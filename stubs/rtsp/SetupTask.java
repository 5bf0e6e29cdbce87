// Stand-in for media3 exoplayer-rtsp: RtpDataLoadable's transport-ready callback.
package rtsp;

public class SetupTask {
    public Client client;

    public static class Client {
        public Object track;
    }
}
