/*
 * Starts a status string as resultStatus={status};memo={memo};result={ and hands it, with the
 * result and a closing brace, to a helper that produces the final text.
 */
package app.crash.report;

public abstract class ResultStatus {
    /**
     * Volatile, so a write on one thread is seen by later reads on other threads.
     */
    public static volatile String resultMemo;
    public static volatile boolean resultReady;

    public static String canceledResult() {
        // The canceled code is looked up to get its matching memo, and the result part is left
        // empty.
        payresult.ResultCode cancelResult = payresult.ResultCode.fromCode(payresult.ResultCode.CANCELED.code);
        return formatResult(cancelResult.code, cancelResult.memo, "");
    }

    public static String formatResult(int resultStatus, String memo, String result) {
        StringBuilder sb = new StringBuilder();
        sb.append("resultStatus={");
        sb.append(resultStatus);
        sb.append("};memo={");
        // The memo is appended as-is, so a null memo appears as the text null.
        sb.append(memo);
        sb.append("};result={");
        return com.tencent.cloud.huiyansdkface.facelight.config.cdn.f_2.m(sb, result, "}");
    }
}
