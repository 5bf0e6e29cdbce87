// Stand-in for play-services tasks: completion listener.
package tasks;

public interface CompleteListener {
    void onComplete(Task task);
}
