/*
 * Receives two kinds of callbacks for FacePage: camera errors and recorded video frames. Each
 * camera error is built into one code, message, cause and trace string, then turned into a page
 * error or an analytics event. Received frames are stored on the page. A non-empty set moves on to
 * fetching reflect data with a RecordFinishHandler; a null or empty set falls back to a backup
 * upload.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.pose.YTPoseDetectInterface;

public final class VideoErrorListener implements com.tencent.cloud.huiyansdkface.wecamera.error.a_2,
        com.tencent.cloud.huiyansdkface.facelight.process.listeners.e {
    public final FacePage facePage;

    public VideoErrorListener(FacePage facePage) {
        this.facePage = facePage;
    }

    @Override
    public final void a(com.tencent.cloud.huiyansdkface.wecamera.error.c_2 cameraError) {
        StringBuffer stringBuffer = new StringBuffer("code=");
        stringBuffer.append(cameraError.a());
        stringBuffer.append(";msg=");
        stringBuffer.append(cameraError.c());
        stringBuffer.append(";cause=");
        stringBuffer.append(cameraError.getCause());
        stringBuffer.append(";trace=");
        stringBuffer.append(com.tencent.cloud.huiyansdkface.facelight.tools.j_2.a(cameraError));
        // Codes 1, 11 and 21 become page error -1 and code 3 becomes -2. Every other code is only
        // printed and tracked, so the flow goes on. For example, code 11 leads to onFaceError(-1,
        // "code=11;msg=...").
        switch (cameraError.a()) {
            case 1:
            case 11:
            case 21:
                this.facePage.onFaceError(-1, stringBuffer.toString());
                return;
            case 3:
                this.facePage.onFaceError(-2, stringBuffer.toString());
                return;
            default:
                cameraError.printStackTrace();
                KycWaSDK.getInstance().trackCustomKVEvent(this.facePage.getActivity(), "camera_sdk_exception", stringBuffer.toString(), null);
                return;
        }
    }

    @Override
    public final void a(byte[][] bArr) {
        WLogger.d("T", "onReceiveVideoDatas");
        // The frames are stored even when null or empty, so videoFrames always holds the latest
        // delivery.
        this.facePage.videoFrames = bArr;
        if (bArr != null && this.facePage.videoFrames.length != 0) {
            WLogger.d("T", "list num: " + this.facePage.videoFrames.length);
            // "0" is appended to the best image info on this path, and "1" on the backup path.
            Param.appendBestImgInfo("0");
            WLogger.i("T", "getActReflectData");
            YTPoseDetectInterface.getActReflectDataOnSubThread(new RecordFinishHandler(this.facePage));
        } else {
            WLogger.e("T", "videoDatas is null!need Push backup data!");
            Param.appendBestImgInfo("1");
            // The backup upload takes detectProcess.i() with the label "backup".
            FacePage.uploadBackup(this.facePage, this.facePage.detectProcess.i(), "backup");
        }
    }
}
