// Stand-in for CameraX (androidx.camera): DefaultSurfaceProcessor, with its GL renderer.
package processing;

public class SurfaceProcessor {
    public boolean released;
    public Renderer renderer;

    public static class Renderer {
        public void attachInput(surface.InputSurfaceRequest request) {
        }
    }
}
