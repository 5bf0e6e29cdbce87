// Stand-in for androidx.core: NotificationManagerCompat (renamed): it wraps the system NotificationManager.
package Y;

import android.app.NotificationManager;
import android.content.Context;

public class K_2 {
    public final NotificationManager b;

    public K_2(Context context) {
        b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
