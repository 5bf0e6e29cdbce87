// Stand-in for the Alipay security SDK's settings: whether the cached config is used.
package settings;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public volatile boolean enabled;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }
}
