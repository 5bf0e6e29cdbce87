// Stand-in for a logging library's device profile.
package app.crash.report;

public class ProfileInfo {
    public String deviceId;
}
