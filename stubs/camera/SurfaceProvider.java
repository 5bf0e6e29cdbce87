// Stand-in for CameraX: the preview surface provider.
package camera;

public interface SurfaceProvider {
    void onSurfaceRequested(SurfaceRequest request);
}
