// Stand-in for CameraX (androidx.camera): the image-available listener relay.
package session;

public class ListenerRelay implements camera.ImageListener {
    public ListenerRelay(Object owner, camera.ImageListener listener, int kind) {
    }

    @Override
    public void onImageAvailable(camera.ImageSource reader) {
    }
}
