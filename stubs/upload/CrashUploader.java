// Stand-in for the npth crash SDK's upload state: its directory and session.
package upload;

public class CrashUploader {
    private static final CrashUploader INSTANCE = new CrashUploader();
    public Object directory;

    public static CrashUploader getInstance() {
        return INSTANCE;
    }

    public void updateSession(Object params, Object sessionId) {
    }
}
