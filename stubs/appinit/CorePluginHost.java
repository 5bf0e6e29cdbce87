// Stand-in for firebase_core (FlutterFirebaseCorePlugin): the plugin and its auth-domain map.
package appinit;

import android.content.Context;

import java.util.HashMap;

public class CorePluginHost {
    public static final HashMap authDomains = new HashMap();
    public Context context;
}
