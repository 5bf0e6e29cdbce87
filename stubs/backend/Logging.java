// Stand-in for Firebase datatransport's CCT backend: its log helpers.
package backend;

public final class Logging {
    private Logging() {
    }

    public static String tagFor(String name) {
        return name;
    }

    public static void error(String name, String message, Throwable error) {
    }

    public static void debug(String name, String format, Object arg) {
    }
}
