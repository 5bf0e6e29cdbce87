/*
 * Receives the outcome of the reflection liveness check from the native checker and passes it on
 * to the UI thread. Success converts the ReflectionData into page.reflectColorData. Failure clears
 * that field and logs and tracks the code and message. Both cases post a ReflectEndTask to the UI
 * thread, carrying the success flag and the error code, which is 0 on success.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.reflect.ReflectionData;
import com.tencent.cloud.nativeapi.reflect.YTAGReflectLiveCheckInterface;
import com.tencent.cloud.nativeapi.reflect.jni.cppDefine.RawImgData;

public final class LightCheckResultListener implements YTAGReflectLiveCheckInterface.LightLiveCheckResult
 {
 public final FacePage page;

 public LightCheckResultListener( FacePage page )
    {
    this.page = page;
    }

@Override
public final void onFailed( int code, String message, String tips )
 {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append( "YTAGReflectLiveCheckInterface onFailed!result=" );
    stringBuilder.append( code );
    stringBuilder.append( ",message=" );
    stringBuilder.append( message );
    stringBuilder.append( ",tips=" );
    stringBuilder.append( tips );
    WLogger.w( "T", stringBuilder.toString() );
    // Clearing the field means no color data from an earlier check remains after a failure.
    page.reflectColorData = null;
    // The event value joins the code and message with a semicolon, so code 3 with message "x" is
    // tracked as "3;x".
    KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "facepage_light_error", code+";"+message, null );
    ThreadOperate.runOnUiThread( new ReflectEndTask( page, false, code ) );
 }

@Override
public final void onReflectLiveImgData( RawImgData rawImgData )
 {
    // Image frames are only logged here; nothing from them is stored.
    WLogger.i( "T", "YTAGReflectLiveCheckInterface onReflectLiveImgData!" );
 }

@Override
public final void onSuccess( ReflectionData reflectionData )
 {
    WLogger.i( "T", "YTAGReflectLiveCheckInterface onSuccess!" );
    page.reflectColorData = com.tencent.cloud.huiyansdkface.facelight.tools.c_2.a( reflectionData );
    ThreadOperate.runOnUiThread( new ReflectEndTask( page, true, 0 ) );
 }
}
