/*
 * Forwards each YTFaceTracker log message to WLogger and to FacePage.appendLog, both under the
 * fixed tag YTFaceTracker; the tag passed in by the tracker is ignored.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.face.YTFaceTracker;

public final class FaceTrackerLoggerListener implements YTFaceTracker.IYtLoggerListener
 {
 @Override
 public final void log( String tag, String msg )
    {
    WLogger.d( "YTFaceTracker", msg );
    FacePage.appendLog( "YTFaceTracker", msg );
    }
}
