package threading;

import java.util.concurrent.ThreadFactory;

/**
 * Names the worker threads of an executor after its id; daemon threads, so a worker never keeps
 * the process alive.
 */
public final class WorkerThreadFactory implements ThreadFactory {
    public final int id;

    public WorkerThreadFactory(int id) {
        this.id = id;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "wedo-worker-" + id);
        thread.setDaemon(true);
        return thread;
    }
}
