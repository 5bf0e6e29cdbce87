// Stand-in for firebase-messaging: EnhancedIntentService.
package platform;

import android.content.Intent;

public interface IntentProcessor {
    void process(Intent intent);
}
