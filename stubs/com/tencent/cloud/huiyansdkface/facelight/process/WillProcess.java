// Stand-in for the face SDK's will process. It hands out the will content (one question for type
// "0"), then, once the page is at the will step, asks for each answer and a nod: the nod is a head
// movement seen by the detection; with none in 30 frames the nod prompt starts again. On the nod
// it writes the will video from the frames of the will step, then reports the end.
package com.tencent.cloud.huiyansdkface.facelight.process;

import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActDetectListener;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.record.WeVideoEncoder;
import com.tencent.cloud.nativeapi.framework.common.YTImageData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WillProcess implements WbWillActDetectListener {
    /** What the will step asks and whom it tells. */
    public static class WillParam {
        public String orderNo;
        public String willType = "0";
        public WbFaceWillContent[] contents = new WbFaceWillContent[0];
        public String nodTip = "请点头确认";
        public int nodImage;
        public WbWillProcessCallback processCallback;
        public WbWillVideoEncodeFinishCallback encodeCallback;
        public File videoDir;
    }

    private static final int NOD_FRAMES = 30;
    private WillParam param;
    private WbWillFinishCallback callback;
    private boolean needAnswer;
    private boolean begun;
    private int waited;

    /** Loads the will content; the callback must also be a WbWillFinishCallback. */
    public void a(boolean retried, WillParam willParam, ProcessCallback processCallback) {
        param = willParam;
        callback = (WbWillFinishCallback) processCallback;
        begun = false;
        needAnswer = false;
        if (willParam.contents.length == 0 && "0".equals(willParam.willType)) {
            willParam.contents = new WbFaceWillContent[] {new WbFaceWillContent("您是否本人自愿进行认证？", "是")};
        }
        processCallback.onSuccess(new WbFaceWillRes(willParam.willType, willParam.contents));
    }

    /** The content is in; needAnswer says whether questions come before the nod. */
    public void a(boolean needAnswer) {
        this.needAnswer = needAnswer;
    }

    /** The page is at the will step. */
    public void beginAnswer() {
        if (callback == null || begun) {
            return;
        }
        begun = true;
        if (needAnswer) {
            for (int i = 0; i < param.contents.length; i++) {
                callback.onStartAnswer();
            }
        }
        waited = 0;
        callback.onEnterNodConfirm(param.nodTip, param.nodImage, () -> param.processCallback.onEnterWillAnswer(2, this));
    }

    @Override
    public void onActDetect(boolean moved) {
        if (callback == null) {
            return;
        }
        if (moved) {
            WbWillFinishCallback done = callback;
            callback = null;
            File video = writeVideo();
            if (video != null && param.encodeCallback != null) {
                param.encodeCallback.onEncodingComplete(video);
            }
            done.onFinish(param.orderNo, "1.0", "1", "nod");
        } else if (++waited >= NOD_FRAMES) {
            waited = 0;
            callback.onNodTimeoutRestart(true);
        }
    }

    private File writeVideo() {
        byte[][] frames = WbFaceModeProviders.faceMode().takeWillFrames();
        if (frames.length == 0 || param.videoDir == null) {
            return null;
        }
        int width = WbFaceModeProviders.faceMode().width;
        int height = WbFaceModeProviders.faceMode().height;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        WeVideoEncoder encoder = new WeVideoEncoder();
        encoder.startEncodingH264(width, height, stream, 1000000, 25, 1);
        for (byte[] frame : frames) {
            encoder.queueFrameH264(new YTImageData(frame, width, height));
            encoder.encodeH264();
        }
        encoder.stopEncodingH264();
        File file = new File(param.videoDir, "wbcf_will_" + param.orderNo + ".h264");
        try (FileOutputStream out = new FileOutputStream(file)) {
            stream.writeTo(out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public void stop() {
        callback = null;
    }
}
