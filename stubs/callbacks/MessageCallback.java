// Stand-in for a Firebase message callback.
package callbacks;

public interface MessageCallback {
    void invoke(String message);
}
