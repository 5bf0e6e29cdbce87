// Stand-in for the npth crash SDK's sync of its stored state.
package sync;

public final class CrashSync {
    public static void sync() {
    }
}
