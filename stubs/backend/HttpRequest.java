// Stand-in for Firebase datatransport's CCT backend: one upload request.
package backend;

public class HttpRequest {
    public Object url;
    public Object apiKey;
    public Object body;
}
