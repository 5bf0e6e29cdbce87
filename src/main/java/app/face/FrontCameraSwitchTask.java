/*
 * Sets the page's camera facing to FRONT and asks weCamera to switch to it. A CameraSwitchListener
 * reports when the switch finishes.
 */
package app.face;

public final class FrontCameraSwitchTask implements Runnable {
    public final FacePage facePage;

    public FrontCameraSwitchTask(FacePage facePage) {
        this.facePage = facePage;
    }

    @Override
    public final void run() {
        com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2 front = com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2.FRONT;
        this.facePage.setCameraFacing(front);
        // The facing is read back from the page after setCameraFacing, so the switch uses whatever
        // that setter stored.
        this.facePage.weCamera.a(this.facePage.cameraFacing, new CameraSwitchListener(this));
    }
}
