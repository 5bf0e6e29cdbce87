// Stand-in for Firebase datatransport's CCT backend: the outcome of an upload.
package http;

import java.net.URL;

public final class HttpResponse {
    public final int code;
    public final URL redirect;
    public final long nextRequestMillis;

    public HttpResponse(int code, URL redirect, long nextRequestMillis) {
        this.code = code;
        this.redirect = redirect;
        this.nextRequestMillis = nextRequestMillis;
    }
}
