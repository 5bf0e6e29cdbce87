// Stand-in for a sequential executor's worker states.
package base;

public enum ExecutorState {
    IDLE, QUEUING, QUEUED, RUNNING
}
