// Stand-in for CameraX (androidx.camera): ForwardingImageProxy.OnImageCloseListener.
package image;

public class CloseListener {
    public CloseListener(Object owner, int kind) {
    }
}
