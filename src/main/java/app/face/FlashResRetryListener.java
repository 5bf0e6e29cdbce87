/*
 * Handles the two buttons of the network error dialog shown by NetworkErrorDialogTask. Quitting
 * tracks an event and finishes the page with the error details kept in the task. Retrying
 * dismisses the dialog if it exists, tracks an event, marks the page as retried and sets the
 * verify status to 2. It then restarts the will process with a fresh WillStepCallback.
 */
package app.face;

import android.app.Dialog;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class FlashResRetryListener
    implements com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2.a_3
{
    public final NetworkErrorDialogTask task;

    public FlashResRetryListener(NetworkErrorDialogTask errorDialogTask)
    {
        task = errorDialogTask;
    }

    /**
     * Quit path. It tracks the quit event, then quits the page using the task's fields in this
     * order: domain, code, message, reason.
     */
    @Override
    public final void a()
    {
        KycWaSDK instance = KycWaSDK.getInstance();
        android.app.Activity activity = this.task.page.getActivity();
        instance.trackCustomKVEvent(activity,
                "facepage_get_flash_res_quit", null, null);
        FacePage page = this.task.page;
        String domain = this.task.domain;
        String code = this.task.code;
        String message = this.task.message;
        String reason = this.task.reason;
        page.finishWithError(domain, code, message, reason);
    }

    @Override
    public final void b()
    {
        WLogger.d("T", "click try again");
        FacePage page = this.task.page;

        // The dialog field can be null, in which case dismissal is skipped.
        Dialog exception_dialog = page.networkErrorDialog;
        if (exception_dialog != null)
        {
            exception_dialog.dismiss();
       }

        KycWaSDK instance = KycWaSDK.getInstance();
        android.app.Activity activity = page.getActivity();
        instance.trackCustomKVEvent(activity, "facepage_get_flash_res_retry", null, null);
        // retried is set before the call below so the will process receives true; the status reset
        // to 2 replaces the 9 set by WillStepCallback.onFailed.
        page.retried = true;
        page.faceVerifyStatus.c(2);

        page.willProcess.a(page.retried, page.getWillParam(), new WillStepCallback(page));

    }

}
