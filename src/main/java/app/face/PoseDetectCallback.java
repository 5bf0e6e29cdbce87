/*
 * Start-result listener for pose detection: success is only logged, and failure is ignored, with
 * its code, message and detail discarded.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.pose.YTPoseDetectInterface;

public final class PoseDetectCallback
  implements YTPoseDetectInterface.PoseDetectResult {
  
  @Override
  public final void onFailed(int code, String message, String detail) {
  }

  @Override
  public final void onSuccess() {
    WLogger.d("T", "PoseDetect start success!");
  }
}
