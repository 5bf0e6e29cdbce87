// Stand-in for CameraX (androidx.camera): the zoom implementation's crop region.
package camera2;

import android.graphics.Rect;

public interface CropRegionProvider {
    Rect getCropRegion();
}
