// Stand-in for CameraX (androidx.camera): DualSurfaceProcessor, with its GL renderer.
package effects;

public class EffectProcessor {
    public boolean released;
    public processing.SurfaceProcessor.Renderer renderer;
}
