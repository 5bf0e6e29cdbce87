// Stand-in for CameraX's session outputs, used as the session's Executor.
package capture;

import java.util.concurrent.Executor;

public class SessionOutputs implements Executor {
    @Override
    public void execute(Runnable command) {
    }
}
