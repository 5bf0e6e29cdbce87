// Stand-in for Firebase: FirebaseApp.
package appconfig;

import android.content.Context;

public class AppInstance {
    /**
     * Registers nothing; FirebaseApp rejects a name already in use.
     */
    public static AppInstance initialize(Context context, String name, AppConfig config) {
        return new AppInstance();
    }
}
