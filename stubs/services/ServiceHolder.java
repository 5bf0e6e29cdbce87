// Stand-in for CameraX (androidx.camera): SurfaceProcessorNode (under a name the app also uses).
package services;

import java.util.Map;

public class ServiceHolder {
    public void handleEntry(processing.OutputEdge edge, Map.Entry entry) {
    }
}
