package app.crash.report;

import tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public abstract class TaskAwaiter {
    /**
     * Blocks until task completes and returns its result. A failed task throws
     * ExecutionException with the task's exception as the cause. Must not run on the thread that
     * completes the task.
     */
    public static Object await(Task task) throws ExecutionException, InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.addOnCompleteListener(completed -> done.countDown());
        done.await();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
