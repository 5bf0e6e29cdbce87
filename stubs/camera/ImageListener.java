// Stand-in for CameraX (androidx.camera): ImageReaderProxy.OnImageAvailableListener.
package camera;

public interface ImageListener {
    void onImageAvailable(ImageSource reader);
}
