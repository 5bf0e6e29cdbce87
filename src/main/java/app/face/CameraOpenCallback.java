/*
 * Reacts to camera lifecycle events for the face page. When the camera opens, it stores the
 * preview size, camera id and sensor orientation in the page. It may then set the display
 * orientation, computes a rotation, and sizes the frame collector and detection to match before
 * posting a VerifyTask to the UI thread. When the preview starts, it posts a UI dispatch, marks
 * the page's preview result as success with code 0, reports it, and may start frame sampling. The
 * camera field links the two callbacks, so sampling depends on the open callback having run first.
 */
package app.face;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import app.camera.CallbackDispatcher;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class CameraOpenCallback
  extends com.tencent.cloud.huiyansdkface.wecamera.a_2 {

  public final FacePage page;
  /**
   * Assigned only in the three-argument a and read by b, so it stays null until the open callback
   * has run.
   */
  public Camera camera;

  public CameraOpenCallback(FacePage facePage) {
    page = facePage;
  }

  @Override
  public final void a() {
    super.a();
    WLogger.d("T", "camera closed!");
  }

  @Override
  public final void b(com.tencent.cloud.huiyansdkface.wecamera.hardware.a_2 device) {
    super.b(device);
    WLogger.i("T", "cam start preview");
    ThreadOperate.runOnUiThread(new CallbackDispatcher(this, 19));
    page.previewStartResult.a(0);
    page.previewStartResult.a("success");
    page.reportPreviewResult(page.previewStartResult);
    if (page.sdkManager.f().I0()) {
      // The sampling key is the app id concatenated directly with the order number, with no
      // separator.
      page.frameSampler.a(camera, Param.getAppId() + Param.getOrderNo());
    }
  }

  @Override
  public final void a(com.tencent.cloud.huiyansdkface.wecamera.hardware.a_2 device,
      com.tencent.cloud.huiyansdkface.wecamera.hardware.d_2 cameraDevice,
      com.tencent.cloud.huiyansdkface.wecamera.config.a_2 config) {
    super.a(device, cameraDevice, config);
    // A null device skips only the camera_info tracking event; config is still dereferenced below
    // either way.
    if (device != null) {
      com.tencent.cloud.huiyansdkface.wecamera.preview.b_2 previewParameter = device.e();
      StringBuilder stringBuilder = new StringBuilder();

      // The tracked value is a semicolon-separated string of labelled values, or a fixed message
      // when the preview parameter is missing.
      if (previewParameter == null) {
        stringBuilder.append("PreviewParameter is null!");

      } else {

        if (previewParameter.a() != null) {
          stringBuilder.append("相机方向:");
          stringBuilder.append(previewParameter.a().name());
          stringBuilder.append(";");
        }
        stringBuilder.append("相机角度:");
        stringBuilder.append(previewParameter.b());
        stringBuilder.append(";屏幕角度:");
        stringBuilder.append(previewParameter.f());
        stringBuilder.append(";预览旋转:");
        stringBuilder.append(previewParameter.c());
        stringBuilder.append(";");
      }
      KycWaSDK.getInstance()
          .trackCustomKVEvent(page.getActivity(), "camera_info", stringBuilder.toString(), null);
    }
    WLogger.d("T", "cameraOpened ,previewSize=" + config.e().toString());
    page.previewWidth = config.e().c();
    page.previewHeight = config.e().b();
    // The cast assumes the v1 device type; any other implementation throws ClassCastException
    // here.
    com.tencent.cloud.huiyansdkface.wecamera.hardware.v1.a_2 v1_device =
        (com.tencent.cloud.huiyansdkface.wecamera.hardware.v1.a_2) cameraDevice;
    camera = v1_device.b();
    page.cameraId = v1_device.e();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    // The platform fills the CameraInfo for this id; its orientation is in degrees.
    Camera.getCameraInfo(page.cameraId, cameraInfo);
    page.cameraOrientation = cameraInfo.orientation;
    Camera openedCamera = v1_device.b();
    int degrees = page.cameraOrientation;
    page.openedCamera = openedCamera;
    // Only on the M5 model the display orientation is set from the screen rotation
    if ("M5".equals(Param.getDeviceModel())) {
      int rotation = ((WindowManager) page.getActivity().getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay().getRotation();
      // Maps the Surface rotation constant to degrees; any unrecognised value falls back to 0.
      if (rotation != Surface.ROTATION_0) {
        if (rotation != Surface.ROTATION_90) {
          if (rotation != Surface.ROTATION_180) {
            if (rotation != Surface.ROTATION_270) {
              rotation = 0;
            } else {
              rotation = 270;
            }
          } else {
            rotation = 180;
          }
        } else {
          rotation = 90;
        }
      } else {
        rotation = 0;
      }
      // Example: orientation 90 with rotation 0 gives (360 - 90) % 360 = 270; orientation 270 with
      // rotation 90 gives (360 - 0) % 360 = 0. The outer modulo keeps the result within 0..359.
      openedCamera.setDisplayOrientation((360 - (degrees + rotation) % 360) % 360);
    }
    // The tag is computed before getRotate is read, and setRotateInfo stores the value before the
    // collector reads it again.
    RotateSetting.calRotateTag(page.rotateContext, page.cameraId, cameraInfo.facing);
    int rotate = RotateSetting.getRotate();
    WLogger.d("T", "cameraOpened ,rotate=" + rotate);
    RotateSetting.setRotateInfo(rotate);
    page.frameCollector.a(page.previewWidth, page.previewHeight, RotateSetting.getRotate());
    WLogger.d("T", "start set previewSize");
    // From 5 up, width and height are swapped: a 640x480 preview is passed as 480, 640 with flag
    // 0. Below 5 it is passed as 640, 480 with flag 1.
    if (rotate >= 5) {
      page.detectProcess.a(page.previewHeight, page.previewWidth, 0);
    } else {
      page.detectProcess.a(page.previewWidth, page.previewHeight, 1);
    }
    WLogger.e("T", "setPreviewSize" + Thread.currentThread().getName());
    // Posted last, so the UI task sees the preview size, camera id and orientation already stored
    // on the page.
    ThreadOperate.runOnUiThread(new VerifyTask(page, 1));
  }

}
