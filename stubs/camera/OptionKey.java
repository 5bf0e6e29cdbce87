// Stand-in for CameraX (androidx.camera): Config.Option.
package camera;

public class OptionKey {
}
