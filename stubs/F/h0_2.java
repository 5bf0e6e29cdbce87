// Stand-in for CameraX (androidx.camera): ImageReaderProxy (renamed).
package F;

public interface h0_2 {
    AutoCloseable acquireLatestImage();
}
