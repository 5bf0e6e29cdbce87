// Stand-in for Flutter's BasicMessageChannel as the pigeon fragments name it.
package uploads;

import java.util.List;

public class CrashUploader {
    public CrashUploader(messaging.Messenger messenger, String name, messaging.Codec codec, Object taskQueue) {
    }

    public void send(List message, Object reply) {
    }
}
