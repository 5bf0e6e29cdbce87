// Stand-in for CameraX (androidx.camera): CallbackToFutureAdapter.Completer.
package future;

public class Completer {
    public void fail(Throwable error) {
    }
}
