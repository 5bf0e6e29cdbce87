// Stand-in for CameraX (androidx.camera): Config (a set of options).
package camera;

import java.util.Collections;
import java.util.Set;

public class OptionSet {
    public Set keys() {
        return Collections.emptySet();
    }

    public Object priorityOf(OptionKey key) {
        return null;
    }

    public Object valueOf(OptionKey key) {
        return null;
    }
}
