/*
 * Formats a comma-separated header line: a local timestamp with milliseconds, the device model,
 * appId, a fixed SDK label and version, then the trace, session and user ids.
 */
package app.report;

import app.crash.report.StringUtils;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ReportHeader {
    public String appId;
    public String traceId;
    public String sessionId;
    public String userId;

    @Override
    public final String toString() {
        String user = this.userId;
        String session = this.sessionId;

        // Created on each call; the pattern yields 17 digits in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        StringBuffer stringBuffer = new StringBuffer(dateFormat.format(Calendar.getInstance().getTime()));
        stringBuffer.append("," + Build.MODEL);
        stringBuffer.append("," + this.appId);
        stringBuffer.append(",APPSecuritySDK-ALIPAYSDK,3.4.0.202507280853");

        String trace = this.traceId;
        String result;
        // Ids of 20 or more chars are cut to their first 20, while shorter, blank or null ones are
        // appended unchanged, a null appearing as "null". The session and user ids below follow
        // the same rule.
        if (StringUtils.isBlank(trace) || trace.length() < 20) {
            result = this.traceId;
        } else {
            result = this.traceId.substring(0, 20);
        }
        StringBuffer withTrace = stringBuffer.append("," + result);

        String sessionPart = session;
        if (StringUtils.isBlank(sessionPart) || sessionPart.length() < 20) {
            sessionPart = session;
        } else {
            sessionPart = sessionPart.substring(0, 20);
        }
        StringBuffer withSession = withTrace.append("," + sessionPart);

        String userPart = user;
        if (StringUtils.isBlank(userPart) || userPart.length() < 20) {
            userPart = user;
        } else {
            userPart = userPart.substring(0, 20);
        }
        withSession.append("," + userPart);
        return withSession.toString();
    }
}
