// Stand-in for GMS wake-lock's holder: its lock and pending queue.
package locks;

public class WakeLockHolder {
    public final Object lock = new Object();
    public Object pending;
}
