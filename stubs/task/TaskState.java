// Stand-in for ML Kit's task state.
package task;

public class TaskState {
    public boolean isCanceled() {
        return false;
    }
}
