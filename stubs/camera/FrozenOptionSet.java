// Stand-in for CameraX (androidx.camera): OptionsBundle.
package camera;

public class FrozenOptionSet extends OptionSet {
    public static FrozenOptionSet copyOf(OptionSet options) {
        return new FrozenOptionSet();
    }
}
