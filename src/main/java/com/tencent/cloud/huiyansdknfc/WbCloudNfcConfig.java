package com.tencent.cloud.huiyansdknfc;

/**
 * A process-wide settings singleton. Every boolean starts false and lastLoginDomain starts null
 * until a setter runs. All callers share one object, so a setter affects every later reader.
 */
public class WbCloudNfcConfig {

    private String lastLoginDomain;
    private boolean abroad;
    private boolean sitEnv;
    private boolean wbUrl;
    private boolean ipv6;
    private boolean retCrop;
    private boolean enableLog;
    private boolean checkWarnings;
    private String localServer;
    private String serverPublicKey;

    private WbCloudNfcConfig() {

    }

    public static WbCloudNfcConfig getInstance() {
        return ConfigHolder.getConfig();
    }

    public String getLastLoginDomain() {
        return lastLoginDomain;
    }

    public void setLastLoginDomain(String lastLoginDomain) {
        this.lastLoginDomain = lastLoginDomain;
    }

    public boolean isAbroad() {
        return abroad;
    }

    public boolean isSitEnv() {
        return sitEnv;
    }

    public boolean isWbUrl() {
        return wbUrl;
    }

    public boolean isIpv6() {
        return ipv6;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isRetCrop() {
        return retCrop;
    }

    public void setAbroad(boolean abroad) {
        this.abroad = abroad;
    }

    public void setSitEnv(boolean sitEnv) {
        this.sitEnv = sitEnv;
    }

    public void setWbUrl(boolean wbUrl) {
        this.wbUrl = wbUrl;
    }

    public void setIpv6(boolean ipv6) {
        this.ipv6 = ipv6;
    }

    public void setRetCrop(boolean retCrop) {
        this.retCrop = retCrop;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public boolean isCheckWarnings() {
        return checkWarnings;
    }

    public void setCheckWarnings(boolean checkWarnings) {
        this.checkWarnings = checkWarnings;
    }

    /**
     * Base URL ("http://127.0.0.1:8080") of a server on this machine that stands for every host
     * the SDK names: the login chain, the result upload and the analytics endpoint. Null: the
     * hosts themselves.
     */
    public String getLocalServer() {
        return localServer;
    }

    public void setLocalServer(String localServer) {
        this.localServer = localServer;
    }

    /**
     * The server's RSA public key, Base64 of its X.509 encoding, that wraps each request's AES
     * key. Null: requests cannot be encrypted and are not sent.
     */
    public String getServerPublicKey() {
        return serverPublicKey;
    }

    public void setServerPublicKey(String serverPublicKey) {
        this.serverPublicKey = serverPublicKey;
    }

    /**
     * The instance is created when this holder class is first initialised, so the JVM's class-init
     * locking yields exactly one instance without explicit synchronisation.
     */
    public static class ConfigHolder {

        private static final WbCloudNfcConfig instance = new WbCloudNfcConfig();

        public static WbCloudNfcConfig getConfig() {
            return instance;
        }
    }
}
