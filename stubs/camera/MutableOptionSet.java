// Stand-in for CameraX (androidx.camera): MutableOptionsBundle.
package camera;

public class MutableOptionSet extends OptionSet {
    public static MutableOptionSet empty() {
        return new MutableOptionSet();
    }

    /**
     * Ignores options; MutableOptionsBundle.from copies every option.
     */
    public static MutableOptionSet copyOf(OptionSet options) {
        return new MutableOptionSet();
    }

    public Object valueOr(OptionKey key, Object fallback) {
        return fallback;
    }

    public void put(OptionKey key, Object priority, Object value) {
    }
}
