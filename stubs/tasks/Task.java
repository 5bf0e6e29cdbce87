// Stand-in for play-services tasks: a task.
package tasks;

public abstract class Task {
}
