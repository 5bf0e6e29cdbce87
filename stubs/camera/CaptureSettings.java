// Stand-in for CameraX (androidx.camera): CaptureConfig.
package camera;

import java.util.List;

public class CaptureSettings {
    public static final Object DEFAULT_KEY = new Object();
    public static final OptionKey FPS_RANGE = new OptionKey();

    public final List surfaces;
    public final OptionSet options;
    public final int template;
    public final List callbacks;
    public final boolean repeating;
    public final TagSet tags;
    public final CaptureOutcome outcome;

    public CaptureSettings(List surfaces, OptionSet options, int template, List callbacks, boolean repeating, TagSet tags,
            CaptureOutcome outcome) {
        this.surfaces = surfaces;
        this.options = options;
        this.template = template;
        // Kept as given; CaptureConfig wraps its callback list unmodifiable.
        this.callbacks = callbacks;
        this.repeating = repeating;
        this.tags = tags;
        this.outcome = outcome;
    }
}
