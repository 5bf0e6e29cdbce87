package com.tencent.cloud.huiyansdknfc.domain;

/**
 * One host of the login chain: its base URL, the host name, the attempt's timeout and whether
 * that timeout covers the whole request (true) or only connecting (false).
 */
public class LoginDomain {
    public final String baseUrl;
    public final String host;
    public final long timeoutMs;
    public final boolean wholeRequestTimeout;

    public LoginDomain(String baseUrl, String host, long timeoutMs, boolean wholeRequestTimeout) {
        this.baseUrl = baseUrl;
        this.host = host;
        this.timeoutMs = timeoutMs;
        this.wholeRequestTimeout = wholeRequestTimeout;
    }

    @Override
    public String toString() {
        return "LoginDomain{host='" + host + "', baseUrl='" + baseUrl + "', timeoutMs=" + timeoutMs
                + ", wholeRequestTimeout=" + wholeRequestTimeout + '}';
    }
}
