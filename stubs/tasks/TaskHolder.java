// Stand-in for a logging library's pending log task: its request state and the report made for it.
package tasks;

public class TaskHolder {
    public Object state;
    public Object report;
}
