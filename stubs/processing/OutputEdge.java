// Stand-in for CameraX (androidx.camera): SurfaceEdge.
package processing;

public class OutputEdge {
}
