// Stand-in for play-services tasks: a task completion source, the side that completes its task.
package tasks;

public class TaskSource {
    public final Task task = new Task();

    public void setResult(Object result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
