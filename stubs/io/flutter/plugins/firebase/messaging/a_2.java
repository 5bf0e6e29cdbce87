// Stand-in for the Firebase messaging plugin's JobIntentService base: its job engine and pending work.
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import jobs.JobEngine;

public abstract class a_2 extends Service {
    public JobEngine M0;
    public final ArrayList Q0 = new ArrayList();

    public void c() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
