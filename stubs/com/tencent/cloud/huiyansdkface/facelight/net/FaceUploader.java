// Stand-in for the face SDK's uploads and the compare server behind them. The will video upload
// takes any non-empty file. The result upload scores the session: the live rate is the share of
// uploaded frames that show a face, the similarity compares the best image with the first face
// frame; the verification passes at a live rate of 60 and a similarity of 70. Answers arrive on
// the main thread.
package com.tencent.cloud.huiyansdkface.facelight.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.nativeapi.face.YTFaceTracker;
import com.tencent.cloud.nativeapi.framework.common.YTImageData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FaceUploader {
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Uploads the will video; check asks the server to check it too. */
    public void a(Context context, boolean check, File video, ProcessCallback callback) {
        boolean ok = video != null && video.isFile() && video.length() > 0;
        main.post(() -> {
            if (ok) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(new WbFaceInnerError("WBFaceErrorDomainWillServer", "61010", "视频上传失败", "will video empty"));
            }
        });
    }

    public void upload(Context context, String orderNo, byte[][] frames, int width, int height,
            YTImageData best, String reflectData, String videoPath, ProcessCallback callback) {
        int faces = 0, total = frames == null ? 0 : frames.length;
        int firstCentre = -1;
        for (int i = 0; i < total; i++) {
            YTFaceTracker.Result r = YTFaceTracker.analyse(frames[i], width, height);
            if (r.face) {
                faces++;
                if (firstCentre < 0) {
                    firstCentre = r.centre;
                }
            }
        }
        int liveRate = total == 0 ? 0 : faces * 100 / total;
        int similarity = 0;
        if (best != null && firstCentre >= 0) {
            similarity = 100 - Math.min(100, Math.abs(YTFaceTracker.analyse(best.imgData, best.width, best.height).centre - firstCentre) * 2);
        }
        final int rate = liveRate, sim = similarity;
        main.post(() -> {
            if (rate < 60) {
                callback.onFailed(new WbFaceInnerError("WBFaceErrorDomainCompareServer", "61001", "活体检测未通过", "liveRate=" + rate));
            } else if (sim < 70) {
                callback.onFailed(new WbFaceInnerError("WBFaceErrorDomainCompareServer", "61002", "比对未通过", "similarity=" + sim));
            } else {
                FaceWillResult result = new FaceWillResult();
                result.liveRate = String.valueOf(rate);
                result.similarity = String.valueOf(sim);
                result.riskInfo = reflectData == null ? "" : reflectData;
                result.sign = sign(orderNo + ";" + rate + ";" + sim);
                result.willCode = videoPath == null ? "0" : "1";
                try {
                    result.liveImage = Base64.encodeToString(RotateSetting.rawCamDataToJpg(RotateSetting.getRotate(), best.imgData, best.width, best.height, true), Base64.NO_WRAP);
                } catch (RuntimeException e) {
                    result.liveImage = null;
                }
                callback.onSuccess(result);
            }
        });
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                sb.append(String.format("%02X", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
