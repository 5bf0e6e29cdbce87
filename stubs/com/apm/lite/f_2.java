// Stand-in for the npth crash SDK's global accessor: its settings (debug mode) and its common
// parameters (the app id).
package com.apm.lite;

public final class f_2 {
    /** The SDK settings; debug mode turns its log on. */
    public static final Settings e = new Settings();
    private static final Params PARAMS = new Params();
    private static final Config CONFIG = new Config();

    private f_2() {}

    /** The common parameters sent with every report. */
    public static Params d() {
        return PARAMS;
    }

    /** The SDK's start configuration. */
    public static Config b() {
        return CONFIG;
    }

    public static final class Config {
        public volatile Object params;

        /** The parameters the SDK was started with. */
        public Object l() {
            return params;
        }
    }

    public static final class Settings {
        public volatile boolean debugMode;

        public boolean isDebugMode() {
            return debugMode;
        }
    }

    public static final class Params {
        public volatile String appId;
        /** The device id last reported. */
        public volatile String b;

        /** The app id. */
        public String a() {
            return appId;
        }
    }
}
