// Stand-in for CameraX (androidx.camera): CameraRepository: its lock and deinit completer.
package camera;

public class CameraRepository {
    public final Object camerasLock = new Object();
    public concurrent.Completer deinitCompleter;
}
