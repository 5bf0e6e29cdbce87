/*
 * Builds a WeChat PayReq from the Flutter call's arguments plus the app id from resources, rejects
 * incomplete parameters, and checks that WeChat is installed before registering and sending. The
 * Result is parked in a static holder that gates concurrent calls, and a delayed task on the main
 * looper is tied to the same Result.
 */
package app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.plugin.tasks.PayResultHolder;
import app.plugin.tasks.ShareTimeoutTask;

import com.caltetro.wedo.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Starts a WeChat payment with the parameters the app server signed. The result waits in
 * PayResultHolder until WeChat reports back, or for 3 minutes, after which it is answered with
 * status "pending"; only one payment runs at a time.
 */
public final class WechatPayLauncher {
    private WechatPayLauncher() {
    }

    public static void pay(Activity activity, MethodCall call, Result result) {
        // A non-null holder means an earlier Result is still unanswered, so this call is rejected
        // instead of overwriting it.
        if (PayResultHolder.pendingResult != null) {
            result.error("WECHAT_PAY_BUSY", "上一笔支付尚未完成", null);
            return;
        }
        String appId = activity.getString(R.string.wechat_app_id);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = call.argument("partnerId");
        req.prepayId = call.argument("prepayId");
        // A missing "package" argument falls back to "Sign=WXPay".
        req.packageValue = call.argument("package") != null ? call.<String>argument("package") : "Sign=WXPay";
        req.nonceStr = call.argument("nonceStr");
        req.timeStamp = call.argument("timeStamp");
        req.sign = call.argument("sign");
        if (!req.checkArgs()) {
            result.error("INVALID_ARGUMENT", "支付参数不完整", null);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        try {
            if (!api.isWXAppInstalled()) {
                result.error("WECHAT_NOT_INSTALLED", "未安装微信", null);
                return;
            }
            api.registerApp(appId);
            // Stored before sendReq so a reply can find it; cleared on failure so the busy check
            // won't block later payments.
            PayResultHolder.pendingResult = result;
            if (!api.sendReq(req)) {
                PayResultHolder.pendingResult = null;
                result.error("WECHAT_PAY_FAILED", "无法打开微信支付，请稍后重试", null);
            } else {
                // 180000 ms is 3 minutes.
                new Handler(Looper.getMainLooper()).postDelayed(new ShareTimeoutTask(result, 2), 180000L);
            }
        } finally {
            // Runs on every path, including the not-installed early return.
            api.detach();
        }
    }
}
