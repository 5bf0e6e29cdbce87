package transport.backend;

import app.plugin.tasks.WeChatShareHelper;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Ends the pending WeChat poster share with an error: its timeout is cancelled and the pending
 * result and transaction are cleared before the result is answered, so it is answered once.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void failPending(String code, String message) {
        Runnable timeoutTask = WeChatShareHelper.timeoutTask;
        if (timeoutTask != null) {
            WeChatShareHelper.mainHandler.removeCallbacks(timeoutTask);
        }
        WeChatShareHelper.timeoutTask = null;
        Result result = WeChatShareHelper.pendingResult;
        WeChatShareHelper.pendingResult = null;
        WeChatShareHelper.pendingTransaction = null;
        if (result != null) {
            result.error(code, message, null);
        }
    }
}
