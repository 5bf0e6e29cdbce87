// Stand-in for CameraX: releases a provided surface.
package surface;

import android.view.Surface;

public final class SurfaceReleaser {
    public final Surface surface;

    public SurfaceReleaser(Surface surface, int kind) {
        this.surface = surface;
    }
}
