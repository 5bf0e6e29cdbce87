// Stand-in for the npth crash SDK's main-thread handler holder.
package dispatch;

import android.os.Handler;

public class MainHandler {
    private static final MainHandler INSTANCE = new MainHandler();
    public Handler handler;

    public static MainHandler getInstance() {
        return INSTANCE;
    }

    public boolean postDelayed(Runnable runnable, long delay) {
        return handler != null && handler.postDelayed(runnable, delay);
    }
}
