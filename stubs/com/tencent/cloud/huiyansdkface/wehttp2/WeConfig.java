// Stand-in for the face SDK's HTTP client settings (wehttp2): timeouts, logging, an in-memory
// cookie store and the base URL that relative request paths are resolved against.
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class WeConfig {
    private int connectSeconds = 10;
    private int readSeconds = 10;
    private int writeSeconds = 10;
    private WeLog.Builder log;
    private CookieJar cookieJar = CookieJar.NO_COOKIES;
    private volatile String baseUrl;
    private OkHttpClient client;

    public synchronized WeConfig timeout(int connectSeconds, int readSeconds, int writeSeconds) {
        this.connectSeconds = connectSeconds;
        this.readSeconds = readSeconds;
        this.writeSeconds = writeSeconds;
        client = null;
        return this;
    }

    public synchronized WeConfig log(WeLog.Builder builder) {
        this.log = builder;
        client = null;
        return this;
    }

    /** Cookies the server sets are kept in memory and sent back while they are valid. */
    public synchronized WeConfig cookieMemory() {
        cookieJar = new MemoryCookieJar();
        client = null;
        return this;
    }

    public WeConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                    .readTimeout(readSeconds, TimeUnit.SECONDS)
                    .writeTimeout(writeSeconds, TimeUnit.SECONDS)
                    .cookieJar(cookieJar);
            if (log != null) {
                builder.addInterceptor(new WeLog(log));
            }
            client = builder.build();
        }
        return client;
    }

    /** An absolute url as it is; a path joined to the base URL with one slash between. */
    String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = baseUrl == null ? "" : baseUrl;
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }

    private static final class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie cookie : received) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }
    }
}
