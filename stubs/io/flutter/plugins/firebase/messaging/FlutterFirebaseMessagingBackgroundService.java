// Stand-in for the Firebase messaging plugin's background service: its queued intents and its started flag.
package io.flutter.plugins.firebase.messaging;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlutterFirebaseMessagingBackgroundService extends a_2 {
    public static final List T0 = Collections.synchronizedList(new LinkedList());
    public static final Executor U0 = new Executor();

    /** The background Dart executor; N0 says whether it has started. */
    public static final class Executor {
        public final Object N0 = new AtomicBoolean();
    }
}
