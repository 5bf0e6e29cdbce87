// Stand-in for a video player fragment: its player, progress handler and item index.
package video;

import android.os.Handler;

public class VideoPlayerFragment {
    public Player player;
    public Handler progressHandler;
    public int lastItemIndex;

    public void onItemChanged() {
    }

    public interface Player {
        int getCurrentItemIndex();

        int getPlaybackState();

        boolean getPlayWhenReady();
    }
}
