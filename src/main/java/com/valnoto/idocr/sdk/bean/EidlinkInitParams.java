package com.valnoto.idocr.sdk.bean;

import android.content.Context;

/**
 * What the reader's init needs: the app id given by the eID cloud, its server host and HTTPS
 * port, and the environment code.
 */
public class EidlinkInitParams {
    private final Context context;
    private final String appId;
    private final String serverIp;
    private final int port;
    private final int envCode;

    public EidlinkInitParams(Context context, String appId, String serverIp, int port, int envCode) {
        this.context = context;
        this.appId = appId;
        this.serverIp = serverIp;
        this.port = port;
        this.envCode = envCode;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getPort() {
        return port;
    }

    public int getEnvCode() {
        return envCode;
    }
}
