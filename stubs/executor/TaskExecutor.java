// Stand-in for the Alipay security SDK's cached task executor: runs a task made by a factory and
// waits a bounded time for its value.
package executor;

import java.util.concurrent.TimeUnit;

import request.RequestContext;

public final class TaskExecutor {
    private TaskExecutor() {}

    /** Nothing here runs the SDK's tasks, so there is never a value. */
    public static Object execute(int kind, long maxAge, TimeUnit ageUnit, Object supplier, Object factory, boolean cached,
            long timeout, TimeUnit timeoutUnit, RequestContext context, boolean wait) {
        return null;
    }
}
