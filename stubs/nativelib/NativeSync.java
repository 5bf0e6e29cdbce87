// Stand-in for the npth crash SDK's native library loader.
package nativelib;

public final class NativeSync {
    public static void init() {
    }
}
