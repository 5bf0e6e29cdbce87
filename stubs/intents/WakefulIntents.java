// Stand-in for Firebase messaging: wakeful intent completion.
package intents;

import android.content.Intent;

public final class WakefulIntents {
    private WakefulIntents() {
    }

    public static void complete(Intent intent) {
    }
}
