package status;

import app.plugin.tasks.PayResultHolder;

import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends the pending WeChat payment: its result gets {status, message} and the holder is cleared,
 * so a later report finds nothing to answer.
 */
public final class StatusNotifier {
    private StatusNotifier() {
    }

    public static void notifyStatus(String status, String message) {
        Result result = PayResultHolder.pendingResult;
        PayResultHolder.pendingResult = null;
        if (result != null) {
            Map<String, Object> reply = new HashMap<>();
            reply.put("status", status);
            reply.put("message", message);
            result.success(reply);
        }
    }
}
