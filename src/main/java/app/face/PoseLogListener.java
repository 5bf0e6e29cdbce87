/*
 * Routes native pose-detection log lines both to WLogger and to the page's appended log, using the
 * tag YTPoseDetect when the native side passes a null tag.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.pose.jni.YTPoseDetectJNIInterface;

public final class PoseLogListener
  implements YTPoseDetectJNIInterface.IYtLoggerListener {

  public PoseLogListener() {
  }

  @Override
  public final void log(String tag, String msg) {
    if (tag == null) {
      tag = "YTPoseDetect";
    }
    WLogger.d(tag, msg);
    FacePage.appendLog(tag, msg);
  }
}
