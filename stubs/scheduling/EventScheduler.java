// Stand-in for Google datatransport (transport-runtime): DefaultScheduler.
package scheduling;

import java.util.Map;
import java.util.logging.Logger;

public class EventScheduler {
    public static final Logger logger = Logger.getLogger("DefaultScheduler");
    /**
     * Null until set here; DefaultScheduler receives these through its constructor.
     */
    public Map<String, backends.TransportBackend> backendRegistry;
    public guard.CriticalSectionGuard guard;
}
