// Stand-in for ML Kit's lazily loaded resource.
package resource;

import java.util.concurrent.atomic.AtomicBoolean;

public class LazyResource {
    public final Object loaded = new AtomicBoolean();
}
