// Stand-in for CameraX (androidx.camera): CameraRepository (renamed): its lock and deinit completer.
package F;

public class J_2 {
    public final Object a = new Object();
    public W.i_2 e;
}
