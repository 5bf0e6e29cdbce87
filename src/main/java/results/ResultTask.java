package results;

import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

/**
 * Answers a channel call with a value on the thread it is posted to. Kind 7 carries the Alipay
 * SDK's result map back to the main thread.
 */
public final class ResultTask implements Runnable {
    public final Result result;
    public final Map value;
    public final int kind;

    public ResultTask(Result result, Map value, int kind) {
        this.result = result;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        result.success(value);
    }
}
