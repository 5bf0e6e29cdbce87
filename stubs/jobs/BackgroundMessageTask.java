// Stand-in for the Firebase messaging plugin's main-thread task that hands a message to Dart.
package jobs;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;

public class BackgroundMessageTask implements Runnable {
    public final Intent intent;
    public final CountDownLatch latch;
    public final int kind;

    public BackgroundMessageTask(Intent intent, CountDownLatch latch, int kind) {
        this.intent = intent;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
