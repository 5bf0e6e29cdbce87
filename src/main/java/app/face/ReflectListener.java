/*
 * Connects the native reflection checker to the page. It reports the window's current brightness
 * and tracks the start event. It also forwards each reflect event to the UI thread as a kind-0
 * TaskRunnable, which sets the preview mask's color.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.nativeapi.reflect.YTAGReflectLiveCheckInterface;

public final class ReflectListener implements YTAGReflectLiveCheckInterface.IYTReflectListener
 {
 public final FacePage owner;

public ReflectListener( FacePage owner )
 {
    this.owner = owner;
 }

@Override
public final float onGetAppBrightness()
 {
    FacePage fragment = owner;
    // With no activity the brightness is reported as 0.0f; otherwise it is the window's
    // screenBrightness, which Android leaves at -1 when the window follows the system brightness.
    if( fragment.getActivity()==null )
        return 0.0f;
    return fragment.getActivity().getWindow().getAttributes().screenBrightness;
 }

@Override
public final void onReflectEvent( int targetBrightness, float f )
 {
    // Only targetBrightness is passed on, as the color value; the float argument is dropped.
    ThreadOperate.runOnUiThread( new TaskRunnable( targetBrightness, 0, this ) );
 }

@Override
public final void onReflectStart( long startTime )
 {
    WLogger.d( "T", "on reflection start "+startTime );
    KycWaSDK.getInstance().trackCustomKVEvent( owner.getActivity(), "facepage_reflect_start", null, null );
 }
}
