/*
 * Handles the two buttons of the exit-confirmation dialog shown during face verification. a()
 * tracks a cancel event, using the will-page event name when faceVerifyStatus.f() is 5, and
 * dismisses page.exitDialog if there is one. b() logs the current status and tracks one of four
 * exit events chosen from sdkManager state and status. It then ends verification through
 * finishWithError with domain WBFaceErrorDomainNativeProcess, code 41000 and the reason given at
 * construction.
 */
package app.face;

import android.app.Dialog;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;

public final class ExitDialogListener implements com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2.a_3
 {
 public final FacePage page;
 public final String reason;

 public ExitDialogListener( FacePage page, String reason )
    {
    this.page = page;
    this.reason = reason;
    }

@Override
public final void a()
 {
    if( page.faceVerifyStatus.f()==5 )
        KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "willpage_exit_comfirm_cancel", null, null );
    else
        KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "facepage_exit_comfirm_cancel", null, null );
    Dialog dialog = page.exitDialog;
    if( dialog!=null )
        dialog.dismiss();
 }

@Override
public final void b()
 {
    Properties properties = null;
    if( page.liveTypes.contains( "3" ) )
        page.previewMask.a();
    int curStatus = page.faceVerifyStatus.f();
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append( "curStatus =" );
    stringBuilder.append( curStatus );
    WLogger.d( "T", stringBuilder.toString() );
    // Precedence when picking the event: sdkManager.t() wins over status 5, and within status 5
    // sdkManager.v() picks the answer variant; only the last case attaches properties.
    if( page.sdkManager.t() )
        KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "uploadpage_exit_self", reason, null );
    else if( page.faceVerifyStatus.f()==5 )
        if( page.sdkManager.v() )
            KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "willpage_answer_exit_self", reason, null );
        else
            KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "willpage_exit_self", reason, null );
    else
        {
        // maxStatus is sent beside curStatus as strings, so for example a current status of 3 and
        // a maximum of 4 are sent as "3" and "4".
        int maxStatus = page.faceVerifyStatus.i();
        properties = new Properties();
        properties.setProperty( "curStatus", String.valueOf( curStatus ) );
        properties.setProperty( "maxStatus", String.valueOf( maxStatus ) );
        KycWaSDK.getInstance().trackCustomKVEvent( page.getActivity(), "facepage_exit_self", reason, properties );
        }
    // Every path through b() ends here, so confirming the dialog always finishes verification with
    // this error, whichever event was tracked.
    page.finishWithError( "WBFaceErrorDomainNativeProcess", "41000", "用户取消", reason );
 }
}
