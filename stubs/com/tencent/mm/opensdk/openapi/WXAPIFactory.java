// Stand-in for the WeChat OpenSDK. WeChat counts as installed when the
// device has the package com.tencent.mm; its version code is the support API level it reports.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    static final class Api implements IWXAPI {
        final Context context;
        String registeredAppId;

        Api(Context context) {
            this.context = context;
        }

        PackageInfo wechat() {
            try {
                return context == null ? null : context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : (int) info.getLongVersionCode();
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty() || !isWXAppInstalled()) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return req != null && registeredAppId != null && isWXAppInstalled();
        }

        @Override
        public void detach() {
            registeredAppId = null;
        }
    }
}
