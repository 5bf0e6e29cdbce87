// Stand-in for CameraX: a request for a preview surface.
package camera;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

import surface.SurfaceReleaser;

public class SurfaceRequest {
    public Size resolution;

    public void provideSurface(Surface surface, Executor executor, SurfaceReleaser releaser) {
    }
}
