// Stand-in for the face SDK's analytics ("WA") start parameters.
package com.tencent.cloud.huiyansdkface.analytics;

public class WBSimpleStartParam {
    final String waId;
    final String version;
    final String url;
    final String subAppId;
    final String unionId;
    final String appVersion;
    final boolean enableWAService;
    final boolean logEnable;

    private WBSimpleStartParam(Builder b) {
        waId = b.waId;
        version = b.version;
        url = b.url;
        subAppId = b.subAppId;
        unionId = b.unionId;
        appVersion = b.appVersion;
        enableWAService = b.enableWAService;
        logEnable = b.logEnable;
    }

    public static class Builder {
        private final String waId;
        private final String version;
        private final String url;
        private String subAppId;
        private String unionId;
        private String appVersion;
        private boolean enableWAService;
        private boolean logEnable;

        public Builder(String waId, String version, String url) {
            this.waId = waId;
            this.version = version;
            this.url = url;
        }

        public Builder setSubAppId(String subAppId) {
            this.subAppId = subAppId;
            return this;
        }

        public Builder setUnionId(String unionId) {
            this.unionId = unionId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setEnableWAService(boolean enableWAService) {
            this.enableWAService = enableWAService;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public WBSimpleStartParam build() {
            return new WBSimpleStartParam(this);
        }
    }
}
