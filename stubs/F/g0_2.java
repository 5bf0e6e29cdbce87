// Stand-in for CameraX (androidx.camera): ImageReaderProxy.OnImageAvailableListener (renamed).
package F;

public interface g0_2 {
    void t(h0_2 reader);
}
