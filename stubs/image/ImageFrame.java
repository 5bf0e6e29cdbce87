// Stand-in for CameraX (androidx.camera): ImageProxy.
package image;

public interface ImageFrame extends AutoCloseable {
    @Override
    void close();
}
