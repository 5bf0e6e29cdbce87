// Stand-in for CameraX (androidx.camera): SurfaceRequest.
package surface;

public class InputSurfaceRequest {
}
