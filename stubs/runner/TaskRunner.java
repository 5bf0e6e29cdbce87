// Stand-in for an executor library's task runner: its listener and task.
package runner;

public class TaskRunner {
    public Object listener;
    public Object task;
}
