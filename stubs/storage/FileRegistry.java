// Stand-in for androidx DataStore: the registry of files in use.
package storage;

import java.util.HashSet;
import java.util.Set;

public class FileRegistry {
    public static final Object lock = new Object();
    public static final Set<String> paths = new HashSet<>();
}
