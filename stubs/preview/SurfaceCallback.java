// Stand-in for CameraX: the texture callback of a surface request.
package preview;

import camera.SurfaceRequest;

import io.flutter.view.TextureRegistry;

public final class SurfaceCallback implements TextureRegistry.SurfaceProducer.Callback {
    public final SurfaceRequest request;

    public SurfaceCallback(SurfaceRequest request) {
        this.request = request;
    }
}
