// Stand-in for play-services tasks: success listener.
package tasks;

public interface SuccessListener {
    void onSuccess(Object value);
}
