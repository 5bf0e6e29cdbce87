// Stand-in for the Alipay SDK's PayTask. payV2 answers as the SDK does, with a map of
// resultStatus, result and memo. Nothing is paid: the answer is "6001" (the payer left without
// paying) unless a test's own call to setOutcome chose the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook of the stand-in: the resultStatus of the next payV2 call only. */
    public static synchronized void setOutcome(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus != null ? nextStatus : "6001";
        nextStatus = null;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = orderInfo == null || orderInfo.isEmpty() ? "4000" : takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        switch (status) {
            case "9000":
                result.put("memo", "支付成功");
                break;
            case "6001":
                result.put("memo", "用户中途取消");
                break;
            default:
                result.put("memo", "支付未完成");
                break;
        }
        return result;
    }
}
