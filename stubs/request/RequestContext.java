// Stand-in for an SDK's request context: it resolves names to paths.
package request;

import java.io.File;

public class RequestContext {
    public final Paths paths;

    public RequestContext(File base) {
        this.paths = new Paths(base);
    }

    public static final class Paths {
        private final File base;

        public Paths(File base) {
            this.base = base;
        }

        public String resolve(String name) {
            return new File(base, name).getPath();
        }
    }
}
