// Stand-in for Firebase datatransport's CCT backend: the server reply.
package requests;

import java.io.BufferedReader;
import java.io.IOException;

public class LogResponse {
    public long waitMillis;

    public static LogResponse parse(BufferedReader reader) throws IOException {
        return null;
    }
}
