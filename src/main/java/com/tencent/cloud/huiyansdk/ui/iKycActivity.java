/*
 * Hosts the face page after the face mode's permissions are granted. onCreate shows FacePage at
 * once when every permission is already held, and otherwise starts a request. A refusal on the
 * screen's first request shows an explanation dialog with FirstRefusalListener. Later answers go
 * to handlePermissionsResult, which offers a retry while the system can still ask and the settings
 * page when it cannot. The settings page's return is checked against the live grants.
 * onPermissionDenied reports 41002 and closes the screen.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.face.FacePage;

import com.caltetro.wedo.R;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.b_2;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.TipDialog;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;

/**
 * Hosts the face page once the face mode's permissions are granted. After the first refusal it
 * explains and offers to ask again; a refusal after that shows the permission's tip, with a retry
 * while the system may still ask, else a way to the app's settings. Giving up ends the
 * verification with the permission's no-permission tip.
 */
public class iKycActivity extends Activity {
    /** Request code of the permission requests and of the settings page. */
    public static final int PERMISSION_REQUEST = 1024;
    /** Permission requests made by the current screen. */
    public static int permissionRequests;

    /**
     * At most one dialog at a time; the permission listeners dismiss it through this field.
     */
    public Dialog permissionDialog;
    /**
     * May be null when a listener runs, so callers reload it from the face mode.
     */
    public PermissionInfo.PermissionList permissionList;
    /**
     * showFacePage is reached from onCreate, the request answer and the settings return, so this
     * flag keeps FacePage from being added twice.
     */
    private boolean faceShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbcf_kyc_activity);
        permissionList = WbFaceModeProviders.faceMode().getPermissionList();
        // The counter is static, so each new screen resets it and its first request counts as 1.
        permissionRequests = 0;
        // Null grant results make firstDenied read the live grants.
        if (firstDenied(permissionList.getPermissionArray(), null) == null) {
            showFacePage();
        } else {
            retryPermissionRequest(this);
        }
    }

    /** Asks for the mode's permissions (again). */
    public static void retryPermissionRequest(iKycActivity activity) {
        // Counted before the request, so the answer to the screen's first request sees 1.
        permissionRequests++;
        if (activity.permissionList == null) {
            activity.permissionList = WbFaceModeProviders.faceMode().getPermissionList();
        }
        WLogger.d("iKycActivity", "request permissions, try " + permissionRequests);
        // The settings page shares this code, so both answers pass the same PERMISSION_REQUEST
        // checks.
        activity.requestPermissions(activity.permissionList.getPermissionArray(), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        // For example, a camera refusal on the first request (count 1) opens the explanation; the
        // same refusal after a retry (count 2) goes to handlePermissionsResult. A full grant on
        // the first request also goes there and shows the page.
        if (firstDenied(permissions, grantResults) != null && permissionRequests == 1) {
            showPermissionDialog("刷脸认证需要以下权限，是否重新授权？", "重新授权",
                    new FirstRefusalListener(this, permissions, grantResults));
            return;
        }
        handlePermissionsResult(permissions, grantResults);
    }

    /** The answer to a request: the page on a grant, else the tip of the first refused permission. */
    public void handlePermissionsResult(String[] permissions, int[] grantResults) {
        String denied = firstDenied(permissions, grantResults);
        if (denied == null) {
            showFacePage();
            return;
        }
        PermissionInfo.PermissionTip tip = permissionList.getTip(denied);
        // With no tip for the permission, a generic one is built whose no-permission text names
        // it.
        if (tip == null) {
            tip = new PermissionInfo.PermissionTip(denied, "刷脸认证需要此权限", "用户没有授权" + denied);
        }
        // True while the system will still show its prompt, so retry; false after the user chose
        // not to be asked again, so only the settings page can grant it.
        if (shouldShowRequestPermissionRationale(denied)) {
            showPermissionDialog(tip.tip, "重新授权", new PermissionRetryListener(this, tip));
        } else {
            showPermissionDialog(tip.tip, "去设置", new PermissionSettingsListener(this, tip));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        // The settings page returns no grant results, so the live grants are checked.
        String denied = firstDenied(permissionList.getPermissionArray(), null);
        if (denied == null) {
            showFacePage();
        } else {
            PermissionInfo.PermissionTip tip = permissionList.getTip(denied);
            // Without a tip, the permission's own name becomes the reason.
            onPermissionDenied(tip == null ? denied : tip.noPermissionTip);
        }
    }

    /** Ends the verification: the permissions were refused. */
    public void onPermissionDenied(String tip) {
        WLogger.e("iKycActivity", "permission denied: " + tip);
        b_2 manager = b_2.getInstance();
        // Reporting happens only when manager.s() is false; finish() runs either way.
        if (!manager.s()) {
            manager.setFinished(true);
            WbFaceError error = new WbFaceError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41002");
            error.setDesc("权限异常，未获取权限");
            error.setReason(tip);
            Properties properties = new Properties();
            properties.setProperty("errorDesc", error.toString());
            manager.trackErrorEvent(getApplicationContext(), error.getCode(), properties);
            if (manager.getResultListener() != null) {
                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsSuccess(false);
                result.setOrderNo(manager.getOrderNo());
                result.setError(error);
                manager.getResultListener().onFinish(result);
            }
        }
        finish();
    }

    private void showPermissionDialog(String content, String confirm, TipDialog.ButtonListener listener) {
        // Dismissing first keeps one dialog on screen and keeps the field pointing at it.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        permissionDialog = new TipDialog(this, content, confirm, "取消").setOnButtonClickListener(listener);
        permissionDialog.show();
    }

    /** The first permission not granted; without grant results the current grants are read. */
    private String firstDenied(String[] permissions, int[] grantResults) {
        // An empty permission array returns null, which counts as all granted.
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults == null
                    ? checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED
                    : i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                return permissions[i];
            }
        }
        return null;
    }

    private void showFacePage() {
        // Also skips a screen that is finishing, so no fragment is committed to it.
        if (faceShown || isFinishing()) {
            return;
        }
        faceShown = true;
        // commitNow adds the fragment before this method returns.
        getFragmentManager().beginTransaction().add(R.id.wbcf_fragment_container, new FacePage()).commitNow();
    }
}
