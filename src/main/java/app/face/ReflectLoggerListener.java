/*
 * Routes reflection checker log lines to WLogger and FacePage.appendLog, and uses the tag
 * YTAGReflect when the native side passes a null tag.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.reflect.jni.YTAGReflectLiveCheckJNIInterface;

public final class ReflectLoggerListener implements YTAGReflectLiveCheckJNIInterface.IYtLoggerListener
 {
 @Override
 public final void log( String tag, String msg )
    {
    if( tag==null )
        tag = "YTAGReflect";
    WLogger.d( tag, msg );
    FacePage.appendLog( tag, msg );
    }
 }
