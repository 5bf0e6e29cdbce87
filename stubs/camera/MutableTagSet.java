// Stand-in for CameraX (androidx.camera): MutableTagBundle.
package camera;

import android.util.ArrayMap;

import java.util.Map;

public class MutableTagSet extends TagSet {
    public MutableTagSet(Map tagMap) {
        super(tagMap);
    }

    public static MutableTagSet empty() {
        return new MutableTagSet(new ArrayMap());
    }
}
