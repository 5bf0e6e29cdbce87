// Stand-in for GMS wake-lock's pending queue.
package locks;

public class PendingQueue {
    public void flush() {
    }
}
