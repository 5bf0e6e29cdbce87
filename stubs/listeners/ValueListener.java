// Stand-in for a Firebase value listener.
package listeners;

public interface ValueListener {
    void onValue(Object value);
}
