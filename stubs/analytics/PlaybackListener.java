// Stand-in for media3: the playback stats listener.
package analytics;

import video.VideoSize;

public class PlaybackListener {
    public VideoSize videoSize;
    public int droppedFrames;
    public int renderedFrames;
    public int errorDataType;
}
