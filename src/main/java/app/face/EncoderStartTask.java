/*
 * Starts H.264 encoding on the page's shared video encoder. Output goes into the page's output
 * stream, using the size, bit rate and frame rate given at construction and the page's I-frame
 * interval.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class EncoderStartTask implements Runnable {
    public final FacePage facePage;
    public final int width;
    public final int height;
    public final int bitRate;
    public final int frameRate;

    public EncoderStartTask(FacePage facePage, int width, int height, int bitRate, int frameRate) {
        this.facePage = facePage;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }

    @Override
    public final void run() {
        // If encoding is already running, the encoder is stopped, the output stream emptied and
        // ytFrameRate cleared first. This keeps bytes from the earlier run out of the new stream.
        if (this.facePage.videoEncoder.isEncodingStarted()) {
            WLogger.d("T", "encoder already start,stop and reset");
            this.facePage.videoEncoder.stopEncodingH264();
            this.facePage.videoOutputStream.reset();
            this.facePage.ytFrameRate = "";
        }
        this.facePage.videoEncoder.startEncodingH264(this.width, this.height, this.facePage.videoOutputStream, this.bitRate, this.frameRate, this.facePage.iFrameInterval);
        WLogger.d("T", "finish init Encoder. YTFrameRate: " + this.facePage.ytFrameRate);
    }
}
