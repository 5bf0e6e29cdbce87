// Stand-in for an SDK's int callback.
package callback;

public interface IntCallback {
    void onValue(int value);
}
