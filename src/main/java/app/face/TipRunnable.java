/*
 * Shows one of two tips for the will step on the callback's FacePage, selected by mode, and only
 * while the activity exists and is not finishing. Mode 0 shows the tip logged as showWillEmptyTip,
 * with the delay from sdkManager.f().X() and the text from U(). Any other mode shows the retry tip
 * with the same delay and the text from c0(). The retry flag is passed to showTip and decides
 * whether faceVerifyStatus.e(-1) is called or the page's old countdown timer is canceled first.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class TipRunnable implements Runnable
 {
 public final int mode;
 public final WillStepCallback callback;
 public final boolean retry;

public TipRunnable( WillStepCallback callback, boolean retry, int mode )
 {
    this.mode = mode;
    this.callback = callback;
    this.retry = retry;
 }

@Override
public final void run()
 {
    switch( mode )
        {
        case 0:
            FacePage faceFragment = callback.page;
            // When the activity is gone or finishing, nothing is logged and no tip is shown.
            if( faceFragment.getActivity()!=null && !faceFragment.getActivity().isFinishing() )
                {
                long tipDelay = faceFragment.sdkManager.f().X();
                String tip = faceFragment.sdkManager.f().U();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append( "showWillEmptyTip:" );
                stringBuilder.append( tipDelay );
                stringBuilder.append( " tip" );
                stringBuilder.append( tip );
                WLogger.d( "T", stringBuilder.toString() );
                // Here the second argument is false, while the other mode passes true; retry is
                // passed through unchanged in both modes.
                faceFragment.showTip( tipDelay, false, tip, retry );
                return;
                }
            return;
        default:
            FacePage fragment = callback.page;
            if( fragment.getActivity()!=null && !fragment.getActivity().isFinishing() )
                {
                // A retry calls faceVerifyStatus.e(-1) and leaves any running timer alone, while a
                // non-retry instead cancels and clears retryTipTimer before the tip is shown.
                if( retry )
                    {
                    fragment.faceVerifyStatus.e( -1 );
                    }
                long retryTipDelay = fragment.sdkManager.f().X();
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append( "showNodRetryTip:" );
                stringBuilder2.append( retry );
                stringBuilder2.append( "," );
                stringBuilder2.append( retryTipDelay );
                WLogger.d( "T", stringBuilder2.toString() );
                if( !retry )
                    {
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append( "cancel old Ctd." );
                    stringBuilder5.append( "continue show RetryTip." );
                    WLogger.d( "T", stringBuilder5.toString() );
                    // The timer is read into a local, canceled, and then the field is set to null,
                    // so later reads of retryTipTimer find no timer.
                    CloudFaceCountDownTimer timer = fragment.retryTipTimer;
                    if( timer!=null )
                        {
                        timer.cancel();
                        fragment.retryTipTimer = null;
                        }
                    }
                fragment.showTip( retryTipDelay, true, fragment.sdkManager.f().c0(), retry );
                return;
                }
            return;
        }
 }
}
