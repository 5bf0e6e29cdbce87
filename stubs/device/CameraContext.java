// Stand-in for CameraX (androidx.camera): the context a camera manager is looked up from.
package device;

import android.content.Context;

public class CameraContext {
    public Context context;
}
