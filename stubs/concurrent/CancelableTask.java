// Stand-in for an executor library's cancelable task.
package concurrent;

public class CancelableTask {
    public boolean cancel(boolean mayInterrupt) {
        return false;
    }
}
