// Stand-in for CameraX (androidx.camera): TagBundle.
package camera;

import android.util.ArrayMap;

import java.util.Map;

public class TagSet {
    public static final TagSet EMPTY = new TagSet(new ArrayMap());
    public final Map tagMap;

    public TagSet(Map tagMap) {
        this.tagMap = tagMap;
    }
}
