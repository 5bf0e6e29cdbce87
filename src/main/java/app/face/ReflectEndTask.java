/*
 * Runs on the UI thread when the reflection check ends: it sets detect state 3, hides the preview
 * mask and tracks the end event. On failure the error code is first appended to the local light
 * info through Param. Both outcomes then call faceVerifyStatus.c(), the step the log line calls
 * going to upload.
 */
package app.face;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class ReflectEndTask implements Runnable
 {
 public final int errorCode;
 public final FacePage page;
 public final boolean success;

public ReflectEndTask( FacePage page, boolean success, int errorCode )
 {
    this.page = page;
    this.success = success;
    this.errorCode = errorCode;
 }

@Override
public final void run()
 {
    WLogger.i( "T", "onReflectEnd" );
    page.setDetectState( 3 );
    page.previewMask.setVisibility( View.GONE );
    KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "facepage_reflect_end", null, null );
    if( !success )
        Param.appendLightLocalInfo( errorCode );
    WLogger.d( "T", "onReflectEnd go to upload" );
    page.faceVerifyStatus.c();
 }
}
