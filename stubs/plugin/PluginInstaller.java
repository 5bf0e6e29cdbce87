// Stand-in for a plugin's installer of a downloaded component.
package plugin;

import android.content.Context;

public final class PluginInstaller {
    private PluginInstaller() {}

    public static void install(Context context, String path, String name) {
    }
}
