// Stand-in for the npth crash SDK's session ids.
package session;

public final class SessionIds {
    public static String current() {
        return null;
    }
}
