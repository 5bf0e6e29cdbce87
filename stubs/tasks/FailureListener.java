// Stand-in for play-services tasks: failure listener.
package tasks;

public interface FailureListener {
    void onFailure(Exception exception);
}
