/*
 * Handles the two buttons of a permission tip dialog built from a PermissionTip. Each button logs
 * and dismisses the activity's permissionDialog when present, so neither path leaves it showing.
 * Cancel reports denial to the activity with the tip's noPermissionTip. Confirm calls
 * retryPermissionRequest so the permissions are requested again.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.app.Dialog;

import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.TipDialog;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class PermissionRetryListener implements TipDialog.ButtonListener {
    public final iKycActivity activity;
    public final PermissionInfo.PermissionTip permissionTip;

    public PermissionRetryListener(iKycActivity activity, PermissionInfo.PermissionTip permissionTip) {
        this.activity = activity;
        this.permissionTip = permissionTip;
    }

    @Override
    public final void onCancel() {
        WLogger.e("iKycActivity", "user didnt open permissions!");
        Dialog dialog = this.activity.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The tip held since construction supplies the denial message, so the dialog and the
        // denial come from the same PermissionTip.
        this.activity.onPermissionDenied(this.permissionTip.noPermissionTip);
    }

    @Override
    public final void onConfirm() {
        WLogger.e("iKycActivity", "user try permission again!");
        Dialog dialog = this.activity.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        iKycActivity.retryPermissionRequest(this.activity);
    }
}
