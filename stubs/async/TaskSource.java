// Stand-in for Play services tasks: TaskCompletionSource.
package async;

public class TaskSource {
    public Object task;

    public void setResult(Object result) {
    }

    public void setException(Exception error) {
    }
}
