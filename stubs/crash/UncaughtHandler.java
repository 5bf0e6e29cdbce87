// Stand-in for the npth crash SDK's uncaught-exception handler installer.
package crash;

public class UncaughtHandler {
    public int recheckCount;
    public Runnable recheckTask;

    public void install() {
    }
}
