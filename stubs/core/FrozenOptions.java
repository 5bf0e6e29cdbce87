// Stand-in for CameraX (androidx.camera): OptionsBundle.
package core;

public class FrozenOptions {
    public static FrozenOptions from(MutableOptions options) {
        return new FrozenOptions();
    }
}
