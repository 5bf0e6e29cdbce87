// Stand-in for a camera library's session controller and its listener.
package capture;

public class SessionController {
    public Listener listener;

    public interface Listener {
        void notifyChanged();
    }
}
