/*
 * Turns host names into canonical https base URLs and orders the login hosts to try, each with its
 * own timeout. buildDomainChain picks a primary and a KYC host from the test and abroad flags and
 * appends three fixed fallbacks. It drops empty hosts and hosts that repeat when case is ignored,
 * then wraps each remaining host in a LoginDomain whose URL comes from buildHttpsUrl, which in
 * turn relies on normalizeHost. A configured local server replaces every URL but not the host
 * names or timeouts.
 */
package com.tencent.cloud.huiyansdknfc.domain;

import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdknfc.WbCloudNfcConfig;

import okhttp3.HttpUrl;

import util.StringHelpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 登录域名链构建。
 */
public final class DomainChain {

    /**
     * Returns the bare lowercase host, or null when the input is empty, cannot be parsed or has no
     * dot. A missing scheme is filled with https so HttpUrl can parse bare names, and port, path
     * and query are dropped. Example: " Kyc1.QCloud.com:8443/x " becomes "kyc1.qcloud.com", while
     * "localhost" yields null.
     */
    public static String normalizeHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // TextUtils.isEmpty lets whitespace-only input through, so the trimmed length is checked
        // again.
        String trimmed = host.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        String uri = trimmed.indexOf("://") >= 0 ? trimmed : "https://" + trimmed;
        HttpUrl httpUrl = HttpUrl.parse(uri);
        if (httpUrl == null) {
            WLogger.w("LoginDomainChain", "invalid host, HttpUrl.parse failed: " + host);
            return null;
        }
        String parsedHost = httpUrl.host();
        if (TextUtils.isEmpty(parsedHost)) {
            WLogger.w("LoginDomainChain", "invalid host, empty host: " + host);
            return null;
        }
        if (parsedHost.indexOf('.') < 0) {
            WLogger.w("LoginDomainChain", "invalid host: " + host);
            return null;
        }
        return parsedHost.toLowerCase(Locale.US);
    }

    /**
     * The host is validated before the local server is consulted, so an invalid host returns null
     * even when a local server is configured.
     */
    public static String buildHttpsUrl(String host) {
        String normalizedHost = normalizeHost(host);
        if (TextUtils.isEmpty(normalizedHost)) {
            return null;
        }
        // A local server in the settings stands for every host.
        String localServer = WbCloudNfcConfig.getInstance().getLocalServer();
        if (!TextUtils.isEmpty(localServer)) {
            return localServer;
        }
        String url = new HttpUrl.Builder()
                .scheme("https")
                .host(normalizedHost)
                .build()
                .toString();
        if (url.endsWith("/")) {
            return StringHelpers.trimEnds(1, 0, url);
        }
        return url;
    }

    /**
     * Order is significant. The first distinct host gets 5000 ms to connect, the second gets
     * 14000 ms to connect, and every later one gets 3000 ms for the whole request. When
     * abroad, the primary and KYC hosts swap places, so both always lead the chain.
     */
    public static List<LoginDomain> buildDomainChain(boolean isExpEnv, boolean isAboard) {
        boolean isTest = isTest(isExpEnv);
        String primaryHost = getPrimaryHost(isTest, isAboard);
        String kycHost = getKycHost(isTest, isAboard);
        // The list may hold empty or repeated hosts, which the loop below filters out. The primary
        // host is never empty, so the chain has between one and five entries.
        List<String> hosts = new ArrayList<String>();
        hosts.add(primaryHost);
        hosts.add(kycHost);
        hosts.add(isTest ? "idascv6.test.webank.com" : "kyc.faceid.tencent.cn");
        hosts.add(isTest ? "miniprogram-kyc-test.tencentcloudapi.com" : "kyc.faceid.tencent.com");
        hosts.add(isTest ? "kyc-test.qcloud.com" : "kyc.faceid.qq.com");

        List<LoginDomain> domains = new ArrayList<LoginDomain>();
        // Keys are lowercased so that hosts differing only in case count as one. The set is used
        // only for membership checks.
        Set<String> seen = new LinkedHashSet<String>();
        for (String host : hosts) {
            if (TextUtils.isEmpty(host)) {
                continue;
            }
            String key = host.toLowerCase(Locale.US);
            if (seen.contains(key)) {
                WLogger.d("LoginDomainChain", "skip duplicate host: " + host);
                continue;
            }
            seen.add(key);
            // The timeout tier comes from the number of domains already accepted, not from the
            // position in hosts, so a skipped duplicate does not use up a tier. Example for
            // domestic production: kyc1.qcloud.com gets 5000 ms, idasc-kyc.tencentcloudapi.com
            // gets 14000 ms, and each of the three kyc.faceid hosts gets 3000 ms.
            int index = domains.size();
            long timeoutMs;
            boolean wholeRequestTimeout;
            if (index == 0) {
                timeoutMs = 5000L;
                wholeRequestTimeout = false;
            } else if (index == 1) {
                timeoutMs = 14000L;
                wholeRequestTimeout = false;
            } else {
                timeoutMs = 3000L;
                wholeRequestTimeout = true;
            }
            // The stored host keeps its original case while the URL is built from the normalized
            // host. With a local server set, every entry shares one URL.
            domains.add(new LoginDomain(buildHttpsUrl(host), host, timeoutMs, wholeRequestTimeout));
        }
        WLogger.d("LoginDomainChain", "domain chain size=" + domains.size() + ", abroad=" + isAboard + ", sit=" + isTest + ", chain=" + domains);
        return domains;
    }

    /**
     * Test mode is exactly the experience-environment flag, passed through unchanged.
     */
    private static boolean isTest(boolean isExpEnv) {
        return isExpEnv;
    }

    /**
     * Gives the same URL as the first entry of buildDomainChain, because the primary host is never
     * empty and is added first.
     */
    public static String getDefaultBaseUrl(boolean isExpEnv, boolean isAboard) {
        boolean isTest = isTest(isExpEnv);
        String primaryHost = getPrimaryHost(isTest, isAboard);
        return buildHttpsUrl(primaryHost);
    }

    private static String getKycHost(boolean isTest, boolean isAboard) {
        if (isAboard) {
            return isTest ? "kyc1-test.qcloud.com" : "kyc1.qcloud.com";
        }
        return isTest ? "idasc-kyc-test.tencentcloudapi.com" : "idasc-kyc.tencentcloudapi.com";
    }

    private static String getPrimaryHost(boolean isTest, boolean isAboard) {
        if (isAboard) {
            return isTest ? "idasc-kyc-test.tencentcloudapi.com" : "idasc-kyc.tencentcloudapi.com";
        }
        return isTest ? "kyc1-test.qcloud.com" : "kyc1.qcloud.com";
    }
}
