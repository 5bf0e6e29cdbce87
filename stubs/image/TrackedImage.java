// Stand-in for CameraX (androidx.camera): ForwardingImageProxy.
package image;

public class TrackedImage implements ImageFrame {
    public TrackedImage(ImageFrame image) {
    }

    public void addCloseListener(CloseListener listener) {
    }

    /**
     * Does nothing; CameraX closes the image and notifies listeners.
     */
    @Override
    public void close() {
    }
}
