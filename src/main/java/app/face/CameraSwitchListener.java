/*
 * Receives the finish callback of the camera switch that FrontCameraSwitchTask starts. It logs the
 * finish and records a camera_switch_finished event against the task's page activity.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class CameraSwitchListener implements com.tencent.cloud.huiyansdkface.wecamera.f_2.c_2 {
    public final FrontCameraSwitchTask task;

    public CameraSwitchListener(FrontCameraSwitchTask frontCameraSwitchTask) {
        this.task = frontCameraSwitchTask;
    }

    @Override
    public final void onFinish() {
        WLogger.i("T", "switchCamera onFinish");
        // The page is reached through the stored task, because the listener keeps no page
        // reference of its own.
        KycWaSDK.getInstance().trackCustomKVEvent(this.task.facePage.getActivity(), "camera_switch_finished", null, null);
    }
}
