// Stand-in for the Firebase messaging plugin's holder of the application context.
package base;

import android.content.Context;

public final class AppContext {
    public static Context context;
}
