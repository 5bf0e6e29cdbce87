/*
 * Handles the buttons of a dialog that sends the user to system settings to grant permissions by
 * hand. Cancel dismisses the dialog and reports denial with the tip's noPermissionTip. Confirm
 * tries this app's details page, then the general settings screen. If neither starts, it feeds the
 * activity a denied result itself, and all three exits use request code 1024.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.TipDialog;

public final class PermissionSettingsListener implements TipDialog.ButtonListener {
    public final iKycActivity activity;
    public final PermissionInfo.PermissionTip permissionTip;

    public PermissionSettingsListener(iKycActivity activity, PermissionInfo.PermissionTip permissionTip) {
        this.activity = activity;
        this.permissionTip = permissionTip;
    }

    @Override
    public final void onCancel() {
        Dialog dialog = this.activity.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.activity.onPermissionDenied(this.permissionTip.noPermissionTip);
    }

    @Override
    public final void onConfirm() {
        Dialog dialog = this.activity.permissionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            // The "package" scheme with this app's package name points the details screen at this
            // app's own entry.
            Uri fromParts = Uri.fromParts("package", this.activity.getApplicationContext().getPackageName(), null);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", fromParts);
            // Start only when some activity resolves the details intent; if none does, the
            // general settings screen below is tried instead.
            if (this.activity.getPackageManager().resolveActivity(intent, 0) != null) {
                this.activity.startActivityForResult(intent, 1024);
            } else {
                // Throwing here lands in the catch below, so an unresolved intent and a failed
                // start take the same fallback.
                throw new ActivityNotFoundException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the general settings screen
            try {
                this.activity.startActivityForResult(new Intent("android.settings.SETTINGS"), 1024);
            } catch (Exception e2) {
                e2.printStackTrace();
                // No settings screen available: report the permissions as denied
                if (this.activity.permissionList == null) {
                    // permissionList is filled lazily from the current face mode so its array is
                    // not read from a null field.
                    this.activity.permissionList = WbFaceModeProviders.faceMode().getPermissionList();
                }
                // The lone -1 equals PackageManager.PERMISSION_DENIED, so the result reads as a
                // refusal even though no system prompt appeared.
                this.activity.onRequestPermissionsResult(1024, this.activity.permissionList.getPermissionArray(), new int[]{-1});
            }
        }
    }
}
