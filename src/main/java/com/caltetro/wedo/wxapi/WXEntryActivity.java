package com.caltetro.wedo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.plugin.tasks.WeChatShareHelper;

import com.caltetro.wedo.R;
import com.caltetro.wedo.rewards.PendingRequest;
import com.caltetro.wedo.rewards.PendingRewardFinisher;
import com.caltetro.wedo.rewards.RewardFlow;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodChannel.Result;

import status.StatusNotifier;

import transport.backend.ErrorReporter;

/**
 * WeChat starts this activity with its answer to a request of the app. The answer settles the
 * call waiting for it: the sign-in of RewardFlow ({status, code, state}), the poster or web-page
 * share of WeChatShareHelper (success, or SHARE_CANCELLED / SHARE_FAILED), and, through
 * WXPayEntryActivity, the payment in PayResultHolder ({status, message}). An answer to a request
 * no longer waiting is dropped. The activity shows nothing and finishes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), false);
        try {
            api.handleIntent(intent, this);
        } finally {
            api.detach();
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        String status = resp.errCode == BaseResp.ErrCode.ERR_OK ? "success"
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancelled" : "failed";
        if (resp instanceof SendAuth.Resp) {
            PendingRequest pending = RewardFlow.pendingRequest;
            if (pending != null && pending.transaction.equals(resp.transaction)) {
                PendingRewardFinisher.finishPending(status, ((SendAuth.Resp) resp).code);
            }
        } else if (resp instanceof PayResp) {
            StatusNotifier.notifyStatus(status, resp.errStr != null ? resp.errStr : "");
        } else if (resp instanceof SendMessageToWX.Resp && resp.transaction != null
                && resp.transaction.equals(WeChatShareHelper.pendingTransaction)) {
            if ("cancelled".equals(status)) {
                ErrorReporter.failPending("SHARE_CANCELLED", "已取消分享");
            } else if ("failed".equals(status)) {
                ErrorReporter.failPending("SHARE_FAILED", "微信分享失败，请稍后重试");
            } else {
                // Settled as failPending does, but answered with success.
                if (WeChatShareHelper.timeoutTask != null) {
                    WeChatShareHelper.mainHandler.removeCallbacks(WeChatShareHelper.timeoutTask);
                }
                Result result = WeChatShareHelper.pendingResult;
                WeChatShareHelper.timeoutTask = null;
                WeChatShareHelper.pendingResult = null;
                WeChatShareHelper.pendingTransaction = null;
                result.success(null);
            }
        }
    }
}
