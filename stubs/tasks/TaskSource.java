// Stand-in for play-services tasks: a task completion source.
package tasks;

public class TaskSource {
    public void setResult(Object result) {
    }
}
