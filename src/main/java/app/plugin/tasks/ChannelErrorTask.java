/*
 * Reports a failure to a Flutter MethodChannel result as a coded error. The constructor used
 * decides the reply: one passes the exception's own message under a fixed payment-failure code,
 * the other picks a code from the scanner exception's type.
 */
package app.plugin.tasks;

import io.flutter.plugin.common.MethodChannel.Result;

import scanner.AlreadyStartedException;
import scanner.CameraOpenException;
import scanner.NoCameraException;

/**
 * 把错误回报给 MethodChannel 结果对象的任务。
 */
public final class ChannelErrorTask implements Runnable {
    /**
     * 原生通道错误任务保存的错误原因。
     */
    public final Exception error;
    /**
     * 原生通道错误任务保存的 MethodChannel 结果对象。
     */
    public final Result result;
    /**
     * 用于区分原生通道错误任务变体的分支索引。
     */
    public final int caseIndex;

    /**
     * Exception-first argument order selects the scanner mapping.
     */
    public ChannelErrorTask(Exception e, Result result) {
        caseIndex = 1;
        error = e;
        this.result = result;
    }

    /**
     * Result-first argument order selects the payment-failure reply, which forwards getMessage,
     * possibly null, as the error message.
     */
    public ChannelErrorTask(Result result, Exception e) {
        caseIndex = 0;
        this.result = result;
        error = e;
    }

    @Override
    public final void run() {
        int i = caseIndex;
        Result result = this.result;
        Throwable e = error;
        switch (i) {
            case 0:
                result.error("ALIPAY_FAILED", e.getMessage(), null);
                return;
            default:
                // Anything that is not one of the three scanner types, null included, gets the
                // generic code. Every scanner branch sends fixed text and drops the exception's
                // own message.
                if (e instanceof AlreadyStartedException) {
                    result.error("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null);
                    return;
                } else if (e instanceof CameraOpenException) {
                    result.error("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null);
                    return;
                } else if (e instanceof NoCameraException) {
                    result.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
                    return;
                } else {
                    result.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                    return;
                }
        }
    }
}
