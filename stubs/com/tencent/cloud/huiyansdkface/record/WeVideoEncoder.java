// Stand-in for the face SDK's H.264 encoder. It writes a small header (magic, width, height, bit
// rate, frame rate, I-frame interval) and then each frame's luma plane, length-prefixed.
package com.tencent.cloud.huiyansdkface.record;

import com.tencent.cloud.nativeapi.framework.common.YTImageData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

public class WeVideoEncoder {
    /** The colour format the encoder reads (NV21). */
    public static final int NV21 = 17;
    private DataOutputStream out;
    private final ArrayDeque<YTImageData> queue = new ArrayDeque<>();

    public synchronized boolean isEncodingStarted() {
        return out != null;
    }

    public synchronized void startEncodingH264(int width, int height, ByteArrayOutputStream stream, int bitRate, int frameRate, int iFrameInterval) {
        out = new DataOutputStream(stream);
        try {
            out.writeInt(0x57425631);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(bitRate);
            out.writeInt(frameRate);
            out.writeInt(iFrameInterval);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getNvFormat() {
        return NV21;
    }

    public synchronized void queueFrameH264(YTImageData frame) {
        queue.add(frame);
    }

    public synchronized void encodeH264() {
        YTImageData frame = queue.poll();
        if (frame == null || out == null) {
            return;
        }
        int luma = Math.min(frame.imgData.length, frame.width * frame.height);
        try {
            out.writeInt(luma);
            out.write(frame.imgData, 0, luma);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void stopEncodingH264() {
        queue.clear();
        out = null;
    }
}
