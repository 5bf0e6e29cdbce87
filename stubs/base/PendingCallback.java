// Stand-in for an executor helper's one-shot callback posted to a Handler.
package base;

import java.util.concurrent.atomic.AtomicReference;

public class PendingCallback implements Runnable {
    public final AtomicReference callback = new AtomicReference();

    @Override
    public void run() {
    }
}
