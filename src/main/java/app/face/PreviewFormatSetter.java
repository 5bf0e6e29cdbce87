/*
 * Camera parameter hook that sets the preview format to NV21 on the parameters it receives; the
 * device argument is not used.
 */
package app.face;

import android.graphics.ImageFormat;
import android.hardware.Camera;

public final class PreviewFormatSetter
  implements com.tencent.cloud.huiyansdkface.wecamera.hardware.v1.i_2 {

  public PreviewFormatSetter() {
  }

  @Override
  public final void a(Camera.Parameters parameters,
      com.tencent.cloud.huiyansdkface.wecamera.hardware.v1.a_2 device) {
    parameters.setPreviewFormat(ImageFormat.NV21);
  }

}
