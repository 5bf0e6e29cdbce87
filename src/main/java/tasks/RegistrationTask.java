package tasks;

import android.content.Context;

import app.plugin.tasks.JPushBridge;

/**
 * Stores the registration id that JPush reports (kind 6), on the main thread. Without consent
 * nothing is stored, as in JPushBridge's prepare; an empty id is not stored either.
 */
public final class RegistrationTask implements Runnable {
    public final Context context;
    public final String registrationId;
    public final int kind;

    public RegistrationTask(Context context, String registrationId, int kind) {
        this.context = context;
        this.registrationId = registrationId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (registrationId.isEmpty() || !JPushBridge.hasConsent(context)) {
            return;
        }
        context.getSharedPreferences("wedo_jpush", Context.MODE_PRIVATE)
                .edit()
                .putString("registration", registrationId)
                .apply();
    }
}
