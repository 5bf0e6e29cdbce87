// Stand-in for GMS's wake-lock wrapper.
package power;

/**
 * In this stub, isHeld always gives false and both release methods do nothing, unlike GMS's wake
 * lock, which reports and releases a real lock.
 */
public class WakeLockWrapper {
    public final Object lock = new Object();
    public String tag;
    public int count;

    public boolean isHeld() {
        return false;
    }

    public void forceRelease() {
    }

    public void release() {
    }
}
