// Stand-in for the face SDK's session video recorder: keeps up to the given number of preview
// frames.
package com.tencent.cloud.huiyansdkface.record;

import java.util.ArrayList;
import java.util.List;

public class WeMediaManager {
    private static final WeMediaManager INSTANCE = new WeMediaManager();
    private final List<byte[]> frames = new ArrayList<>();
    private int maxFrames;

    public static WeMediaManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(int maxFrameNum) {
        maxFrames = maxFrameNum;
        frames.clear();
    }

    public synchronized void onPreviewFrame(byte[] frame) {
        if (frames.size() < maxFrames) {
            frames.add(frame.clone());
        }
    }

    /** The recorded frames, oldest first; empty when nothing was recorded. */
    public synchronized byte[][] getFrames() {
        return frames.toArray(new byte[0][]);
    }

    public synchronized void release() {
        maxFrames = 0;
        frames.clear();
    }
}
