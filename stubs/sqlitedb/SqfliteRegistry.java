// Stand-in for the sqflite plugin's registry of open databases.
package sqlitedb;

import java.util.ArrayList;
import java.util.List;

public class SqfliteRegistry {
    public static final Object LOCK = new Object();
    public static int DEBUG_LOGS;
    public static int DATABASE_ID;

    public final List<DatabaseHandle> handles = new ArrayList<>();

    public static void removeHandle(SqfliteRegistry registry, DatabaseHandle handle) {
        registry.handles.remove(handle);
    }
}
