// Stand-in for CameraX (androidx.camera): the camera's sequential scheduled executor.
package executor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface SequentialScheduler {
    Future schedule(Runnable task, long delay, TimeUnit unit);
}
