// Stand-in for a logging library's report record.
package app.crash.report;

public class ReportData {
    public String appKey;
    public String appName;
    public Object locales;
    public Boolean enabled;
    public String deviceId;
    public String tag;
    public String version;
    public int limit;
    public long timeout;
}
