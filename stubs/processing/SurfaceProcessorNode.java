// Stand-in for CameraX (androidx.camera): SurfaceProcessorNode.
package processing;

import java.util.Map;

public class SurfaceProcessorNode {
    public void handleEntry(OutputEdge edge, Map.Entry entry) {
    }
}
