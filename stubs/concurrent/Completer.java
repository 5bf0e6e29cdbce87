// Stand-in for CameraX (androidx.camera): CallbackToFutureAdapter.Completer.
package concurrent;

public class Completer {
    public void set(Object value) {
    }

    public void setException(Throwable error) {
    }
}
