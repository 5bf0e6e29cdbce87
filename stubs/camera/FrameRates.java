// Stand-in for CameraX (androidx.camera): the unspecified frame-rate range.
package camera;

public class FrameRates {
    public static final Object UNSPECIFIED = new Object();
}
