// Stand-in for the WeChat OpenSDK. WeChat counts as installed when the
// device has the package com.tencent.mm; its version code is the support API level it reports.
// WeChat answers a sign-in, share or payment by starting the app's <package>.wxapi.WXEntryActivity
// (WXPayEntryActivity for a payment) with the answer; handleIntent reads it back. Nothing is
// completed: the answer is "user cancelled" unless a test's own call to setOutcome chose it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String KIND = "wx_answer_kind";
    private static final String ERR_CODE = "wx_answer_err_code";
    private static final String TRANSACTION = "wx_answer_transaction";
    private static final String CODE = "wx_answer_code";
    private static Integer nextOutcome;

    private WXAPIFactory() {
    }

    /**
     * Both appId and checkSignature are ignored in this stub, unlike the OpenSDK, where
     * checkSignature true makes the API check the signing certificate of the installed WeChat
     * before it talks to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    /** Test hook of the stand-in: the error code of WeChat's next answer only (0 = done). */
    public static synchronized void setOutcome(int errCode) {
        nextOutcome = errCode;
    }

    private static synchronized int takeOutcome() {
        int outcome = nextOutcome != null ? nextOutcome : BaseResp.ErrCode.ERR_USER_CANCEL;
        nextOutcome = null;
        return outcome;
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
            if (req == null || registeredAppId == null || !isWXAppInstalled() || !req.checkArgs()) {
                return false;
            }
            // Any request other than these three kinds, such as WXOpenBusinessView.Req, returns
            // true here but gets no answer at all. In the OpenSDK, WeChat answers such a request
            // through the app's WXEntryActivity.
            String kind = req instanceof SendAuth.Req ? "auth" : req instanceof SendMessageToWX.Req ? "message"
                    : req instanceof PayReq ? "pay" : null;
            if (kind != null) {
                // WeChat answers once the user is done there: after this call has returned.
                String target = context.getPackageName() + ("pay".equals(kind) ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
                int outcome = takeOutcome();
                Intent answer = new Intent().setClassName(context.getPackageName(), target)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(KIND, kind)
                        .putExtra(ERR_CODE, outcome)
                        .putExtra(TRANSACTION, req.transaction);
                if ("auth".equals(kind) && outcome == BaseResp.ErrCode.ERR_OK) {
                    answer.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
                }
                new Handler(Looper.getMainLooper()).post(() -> context.startActivity(answer));
            }
            return true;
        }

        @Override
        public void detach() {
            registeredAppId = null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String kind = intent == null ? null : intent.getStringExtra(KIND);
            BaseResp resp;
            if ("auth".equals(kind)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(CODE);
                resp = auth;
            } else if ("message".equals(kind)) {
                resp = new SendMessageToWX.Resp();
            } else if ("pay".equals(kind)) {
                resp = new PayResp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
