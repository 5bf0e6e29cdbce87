/*
 * Runnable that acts on a held Result according to its type. Types 0 and 1 fail the share with
 * SHARE_TIMEOUT only while WeChatShareHelper.pendingResult is still this Result, so a share
 * already answered or replaced is left alone. Type 2 reports a pending status under the same check
 * against PayResultHolder. Types 3 and above complete the Result with an empty map.
 */
package app.plugin.tasks;

import io.flutter.plugin.common.MethodChannel.Result;

import status.StatusNotifier;

import transport.backend.ErrorReporter;

import java.util.HashMap;

public final class ShareTimeoutTask implements Runnable {
    public final int type;

    public final Result callback;
    public ShareTimeoutTask(Result methodResult, int i) {
        type = i;
        this.callback = methodResult;
    }
    @Override
    public void run() {
        switch (this.type) {
            case 0:
                if (WeChatShareHelper.pendingResult == this.callback) {
                    ErrorReporter.failPending("SHARE_TIMEOUT", "微信分享结果未返回，请确认后重试");
                    return;
                }
                return;
            case 1:
                if (WeChatShareHelper.pendingResult == this.callback) {
                    ErrorReporter.failPending("SHARE_TIMEOUT", "微信分享结果未返回，请确认后重试");
                    return;
                }
                return;
            case 2:
                if (PayResultHolder.pendingResult == this.callback) {
                    StatusNotifier.notifyStatus("pending", "");
                    return;
                }
                return;
            case 3:
                this.callback.success(new HashMap());
                return;
            case 4:
                this.callback.success(new HashMap());
                return;
            default:
                this.callback.success(new HashMap());
                return;
        }
    }
}
