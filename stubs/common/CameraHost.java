// Stand-in for a camera library's host of shared camera defaults, made for one mode.
package common;

public class CameraHost {
    public static final CameraHost DEFAULT = new CameraHost(PreviewMode.PREVIEW);

    public final PreviewMode mode;

    public CameraHost(PreviewMode mode) {
        this.mode = mode;
    }
}
