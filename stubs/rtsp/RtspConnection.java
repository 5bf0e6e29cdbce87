// Stand-in for media3 exoplayer-rtsp: RtspClient and its interleaved channel map.
package rtsp;

import java.util.HashMap;
import java.util.Map;

public class RtspConnection {
    public final ChannelMap channelMap = new ChannelMap();

    public static class ChannelMap {
        public final Map<Integer, ChannelListener> channels = new HashMap<>();
    }
}
