package app.face;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.reflect.jni.YTAGReflectLiveCheckJNIInterface;

public final class ReflectLoggerListener implements YTAGReflectLiveCheckJNIInterface.IYtLoggerListener
 {
 @Override
 public final void log( String str, String str2 )
    {
    // A null tag falls back to "YTAGReflect" for both the logger and the page log.
    if( str==null )
        str = "YTAGReflect";
    WLogger.d( str, str2 );
    FacePage.appendLog( str, str2 );
    }
 }
