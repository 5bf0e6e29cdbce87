// Stand-in for Play services tasks: TaskCompletionSource.
package tasks;

public class TaskSource {
    public void setResult(Object result) {
    }
}
