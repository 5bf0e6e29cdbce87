package app.plugin.tasks;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * The channel result of the WeChat payment in progress, answered when WeChat reports back
 * (status.StatusNotifier). Null while no payment is pending.
 */
public final class PayResultHolder {
    public static Result pendingResult;

    private PayResultHolder() {
    }
}
