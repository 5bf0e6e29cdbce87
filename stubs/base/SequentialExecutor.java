// Stand-in for a sequential executor's queue and worker state.
package base;

import java.util.ArrayDeque;

public class SequentialExecutor {
    public final ArrayDeque queue = new ArrayDeque();
    public ExecutorState state = ExecutorState.IDLE;
    public long workerRunCount;
}
