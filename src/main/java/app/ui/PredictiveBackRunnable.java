package app.ui;

import app.network.NetworkTypeProvider;
import app.support.ServiceHolder;

import com.caltetro.wedo.MainActivity;

/**
 * One runnable for three owners, chosen by kind: 2 tells Dart about a network change, 3 applies
 * the back-callback setting on the activity (API 33+), 4 stops the feedback tone once it has
 * played.
 */
public final class PredictiveBackRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public PredictiveBackRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ((NetworkTypeProvider) target).notifyChanged();
                break;
            case 3:
                ((MainActivity) target).disableOnBackInvokedCallback();
                break;
            default:
                ((ServiceHolder) target).stopTone();
                break;
        }
    }
}
