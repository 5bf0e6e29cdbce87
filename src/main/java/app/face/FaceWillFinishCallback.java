/*
 * Completes a will-mode verification once the widget reports that it has finished. A failure goes
 * straight to page.failToResultPage with the stored error. Otherwise, unless sdkManager.s() is
 * true, it sets status 9 and reports code "0". It then builds a successful WbFaceVerifyResult from
 * the FaceWillResult fields, hands it to the listener from sdkManager.p() if one is set, and calls
 * exitVerify.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceWillModeResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class FaceWillFinishCallback implements com.tencent.cloud.huiyansdkface.facelight.ui.widget.b_2.c_2
 {
 public final WbFaceInnerError error;
 public final FacePage page;
 public final boolean success;
 public final FaceWillResult willResult;

 public FaceWillFinishCallback( FacePage page, boolean success, FaceWillResult faceWillResult, WbFaceInnerError wbFaceInnerError )
    {
    this.page = page;
    this.success = success;
    willResult = faceWillResult;
    error = wbFaceInnerError;
    }

@Override
public final void onFinish()
 {
    if( !success )
        {
        page.failToResultPage( error );
        return;
        }
    // When sdkManager.s() is true the success path stops here, with no status change, no result
    // delivered and no exitVerify.
    if( page.sdkManager.s() )
        {
        return;
        }
    WLogger.d( "T", "successToResultPage" );

    page.faceVerifyStatus.c( 9 );
    page.sdkManager.a( page.getActivity(), "0", null );
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append( "successToResultPage Activity is die?" );
    // Logs whether the activity is gone or finishing; the steps below still run in both cases.
    stringBuilder.append( page.getActivity()==null || page.getActivity().isFinishing() );
    WLogger.d( "T", stringBuilder.toString() );

    page.sdkManager.d( true );
    if( page.sdkManager.p()!=null )
        {
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess( true );
        result.setOrderNo( page.sdkManager.i() );
        result.setSign( willResult.sign );
        result.setRiskInfo( willResult.riskInfo );
        result.setLiveRate( willResult.liveRate );
        result.setSimilarity( willResult.similarity );
        // The live image goes into the result only when sdkManager.f().E0() is true.
        if( page.sdkManager.f().E0() )
            result.setUserImageString( willResult.liveImage );
        
        result.setError( null );
        WbFaceWillModeResult wbFaceWillModeResult = null;
        // The will-mode part stays null unless the will SDK is in use, and the video path is added
        // only when faceConfig.Y() is true.
        if( WbFaceModeProviders.isUseWillSdk() )
            {
            // This local shadows the willResult field, which is why the right side has to reach
            // the field through this.willResult.
            WbFaceWillModeResult willResult = this.willResult.toWbFaceWillModeResult();
            wbFaceWillModeResult = willResult;
            if( page.faceConfig.Y() )
                willResult.setVideoPath( page.willVideoPath );
            }
        result.setWillResult( wbFaceWillModeResult );
        page.sdkManager.p().onFinish( result );
        }
    // exitVerify runs even when no listener is set, so the page is closed whether or not a result
    // was delivered.
    page.exitVerify();
 }
}
