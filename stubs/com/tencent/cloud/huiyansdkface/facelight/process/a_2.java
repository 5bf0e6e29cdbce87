// Stand-in for the face SDK's detection process. Each preview frame goes through the tracker and,
// by the verify status: finding a face (3 face frames in a row advance the step), the silent and
// action checks (frames recorded for the pose library; head movement, a centre luma change of 15
// or more, completes the actions), the reflect check (a held face starts its delay, then frames
// go to the reflect library) and the will step's nod. A frame without a face is told to the
// no-face listener.
package com.tencent.cloud.huiyansdkface.facelight.process;

import com.tencent.cloud.huiyansdkface.facelight.process.listeners.b_2;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActDetectListener;
import com.tencent.cloud.huiyansdkface.record.WbRecordFinishListener;
import com.tencent.cloud.huiyansdkface.record.WeMediaManager;
import com.tencent.cloud.nativeapi.face.YTFaceTracker;
import com.tencent.cloud.nativeapi.framework.common.YTImageData;
import com.tencent.cloud.nativeapi.pose.jni.YTPoseDetectJNIInterface;
import com.tencent.cloud.nativeapi.reflect.YTAGReflectLiveCheckInterface;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final FaceVerifyStatus status;
    private final YTFaceTracker tracker;
    private final b_2 noFaceListener;
    private final com.tencent.cloud.huiyansdkface.facelight.process.listeners.a_2 delayListener;
    private final com.tencent.cloud.huiyansdkface.facelight.process.face.e statusSink;
    private final WbRecordFinishListener recordListener;
    private final com.tencent.cloud.huiyansdkface.facelight.process.listeners.e videoListener;
    private final List<byte[]> recorded = new ArrayList<>();
    private WbWillActDetectListener actListener;
    private YTImageData lastFace;
    private int faceRun;
    private int previousCentre = -1;
    public int width;
    public int height;

    public a_2(FaceVerifyStatus status, YTFaceTracker tracker, b_2 noFaceListener,
            com.tencent.cloud.huiyansdkface.facelight.process.listeners.a_2 delayListener,
            com.tencent.cloud.huiyansdkface.facelight.process.face.e statusSink,
            WbRecordFinishListener recordListener,
            com.tencent.cloud.huiyansdkface.facelight.process.listeners.e videoListener) {
        this.status = status;
        this.tracker = tracker;
        this.noFaceListener = noFaceListener;
        this.delayListener = delayListener;
        this.statusSink = statusSink;
        this.recordListener = recordListener;
        this.videoListener = videoListener;
    }

    /** The frame size as the detection sees it; flag 0 when width and height come swapped. */
    public void a(int width, int height, int flag) {
        this.width = flag == 0 ? height : width;
        this.height = flag == 0 ? width : height;
    }

    public void a(WbWillActDetectListener listener) {
        actListener = listener;
    }

    public YTFaceTracker b() {
        return tracker;
    }

    /** Restarts the movement check from the next frame. */
    public void e() {
        previousCentre = -1;
    }

    /** The last frame that showed a face, kept as backup data. */
    public YTImageData i() {
        return lastFace;
    }

    /** Hands the session's frames to the video listener: the recorder's, else the check's. */
    public void deliverVideoFrames() {
        byte[][] frames = WeMediaManager.getInstance().getFrames();
        if (frames.length == 0) {
            synchronized (recorded) {
                frames = recorded.toArray(new byte[0][]);
            }
        }
        videoListener.a(frames.length == 0 ? null : frames);
    }

    public void a(byte[] frame, int width, int height) {
        YTFaceTracker.Result result = tracker.track(frame, width, height);
        statusSink.a(result.face ? 0 : result.centre < 50 ? 2 : result.centre > 220 ? 3 : 1);
        if (!result.face) {
            faceRun = 0;
            previousCentre = -1;
            noFaceListener.a();
            return;
        }
        faceRun++;
        lastFace = new YTImageData(frame.clone(), width, height);
        boolean moved = previousCentre >= 0 && Math.abs(result.centre - previousCentre) >= 15;
        previousCentre = result.centre;
        int step = status.f();
        int mode = status.e();
        if (step == 2) {
            synchronized (recorded) {
                recorded.clear();
            }
            if (faceRun >= 3) {
                status.c();
            }
        } else if ((step == 3 || step == 4) && mode == 3) {
            if (YTAGReflectLiveCheckInterface.shouldTrackDelayFrameForReflectFinish()) {
                YTAGReflectLiveCheckInterface.onFrame(result.centre);
            } else if (status.h() == 1 && faceRun >= 3) {
                delayListener.a();
            }
        } else if ((step == 3 || step == 4) && (mode == 1 || mode == 2)) {
            int count;
            synchronized (recorded) {
                if (recorded.size() < YTPoseDetectJNIInterface.RECORD_FRAMES) {
                    recorded.add(frame.clone());
                    YTPoseDetectJNIInterface.offerFrame(frame, width, height, result.centre);
                }
                count = recorded.size();
            }
            if (mode == 2 && moved) {
                status.setActDone(true);
            }
            if (count >= YTPoseDetectJNIInterface.RECORD_FRAMES) {
                recordListener.onRecordFinish();
            }
        } else if (step == 5 && actListener != null) {
            actListener.onActDetect(moved);
        }
    }
}
