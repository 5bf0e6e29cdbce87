// Stand-in for the Alipay security SDK's settings: whether the cached config is used.
package settings;

public final class ConfigManager2 {
    private static final ConfigManager2 INSTANCE = new ConfigManager2();

    public volatile boolean enabled;

    public static ConfigManager2 getInstance() {
        return INSTANCE;
    }
}
