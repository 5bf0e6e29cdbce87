/*
 * Shows the network-error dialog on the page, with its title and button texts taken from
 * sdkManager.o(). The dialog is built once and kept in page.networkErrorDialog. Each run refreshes
 * its message and retry listener, then shows it only while the activity is not finishing. The
 * domain, code and reason are held so that the FlashResRetryListener, which receives this task,
 * can use them.
 */
package app.face;

import android.app.Dialog;

import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class NetworkErrorDialogTask implements Runnable
{
 public final FacePage page;
 public final String message;
 public final String domain;
 public final String code;
 public final String reason;

public NetworkErrorDialogTask( FacePage page, String message, String domain, String code, String reason )
 {
    this.page = page;
    this.message = message;
    this.domain = domain;
    this.code = code;
    this.reason = reason;
 }

@Override
public final void run()
 {
    // Without an activity nothing is built or shown, and the stored dialog is left as it was.
    if( page.getActivity()==null )
        return;
    // Only the first build dismisses the exit and alert dialogs. Later runs reuse the stored
    // dialog with this run's message and a listener that quits with this run's error.
    if( page.networkErrorDialog==null )
        {
        Dialog exitDialog = page.exitDialog;
        if( exitDialog!=null )
            {
            exitDialog.dismiss();
            page.exitDialog = null;
            }
        Dialog alertDialog = page.alertDialog;
        if( alertDialog!=null )
            {
            alertDialog.dismiss();
            page.alertDialog = null;
            }
        page.networkErrorDialog = (new com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2( page.getActivity() )).d( page.sdkManager.o().kyc_internet_error ).c( message ).b( page.sdkManager.o().kyc_try_again ).a( page.sdkManager.o().kyc_no_more );
        page.networkErrorDialog.getWindow().setBackgroundDrawableResource( R.color.wbcf_translucent_background );
        page.networkErrorDialog.a( new FlashResRetryListener( this ) );
        }
    page.networkErrorDialog.c( message ).a( new FlashResRetryListener( this ) );
    // While the activity is finishing the dialog is not shown, but its message and listener have
    // already been updated.
    if( page.getActivity()!=null && !page.getActivity().isFinishing() )
        {
        WLogger.d( "T", "mDialog.show()" );
        page.networkErrorDialog.show();
        }
 }
}
