// Stand-in for media3 (ExoPlayer): ListenerSet.ListenerHolder.
package listeners;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain fields only: a listener, its flags and two booleans, without media3 ListenerHolder's
 * invoke and release methods.
 */
public class ListenerEntry {
    public Object listener;
    public final Set<Integer> flags = new HashSet<>();
    public boolean pending;
    public boolean released;
}
