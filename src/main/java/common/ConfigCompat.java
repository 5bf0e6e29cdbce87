package common;

import android.content.res.Configuration;

/**
 * Font settings that Configuration gained on API 31. DisplayConfigScaler calls it there only.
 */
public final class ConfigCompat {
    private ConfigCompat() {}

    /**
     * Clears the user's font weight adjustment (bold text), so that text is drawn as designed,
     * as fontScale 1.0 does for the text size.
     */
    public static void clearFontWeightAdjustment(Configuration config) {
        config.fontWeightAdjustment = 0;
    }
}
