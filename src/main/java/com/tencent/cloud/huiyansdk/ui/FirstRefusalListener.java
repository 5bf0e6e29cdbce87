/*
 * Handles the two buttons of the tip dialog shown after a first permission refusal, keeping the
 * original request's permissions and grant results. Each button first dismisses the activity's
 * permissionDialog if one exists. Cancel passes the stored arrays to handlePermissionsResult, and
 * confirm calls retryPermissionRequest so the permissions are requested again.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.app.Dialog;

import com.tencent.cloud.huiyansdkface.facelight.ui.widget.TipDialog;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class FirstRefusalListener implements TipDialog.ButtonListener {
    public final iKycActivity activity;
    public final int[] grantResults;
    public final String[] permissions;

    public FirstRefusalListener(iKycActivity activity, String[] permissions, int[] grantResults) {
        this.activity = activity;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    @Override
    public final void onCancel() {
        WLogger.e("iKycActivity", "user didnt open permissions!");
        Dialog dialog = this.activity.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cancelling forwards the arrays captured at construction unchanged.
        this.activity.handlePermissionsResult(this.permissions, this.grantResults);
    }

    @Override
    public final void onConfirm() {
        Dialog dialog = this.activity.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        iKycActivity.retryPermissionRequest(this.activity);
    }
}
