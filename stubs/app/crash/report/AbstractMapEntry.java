// Stand-in for Guava's abstract Map.Entry base; kind is the fragment's variant number.
package app.crash.report;

import java.util.Map;

public abstract class AbstractMapEntry implements Map.Entry {
    public final int kind;

    public AbstractMapEntry(int kind) {
        this.kind = kind;
    }
}
