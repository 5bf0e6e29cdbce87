// Stand-in for ML Kit's cancellation token: the task it watches.
package app.plugin;

public class CancelSignal {
    public Object task;
}
