// Stand-in for the face SDK's HTTP client (wehttp2), over OkHttp 3: JSON POST requests whose
// replies are read with Gson and reported on the main thread.
package com.tencent.cloud.huiyansdkface.wehttp2;

public class WeOkHttp {
    private final WeConfig config = new WeConfig();

    public WeConfig config() {
        return config;
    }

    /** A POST to url: absolute, or a path under the configured base URL. */
    public BodyReq post(String url) {
        return new BodyReq(config, url);
    }
}
