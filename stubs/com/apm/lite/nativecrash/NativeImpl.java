// Stand-in for the npth crash SDK's native bridge.
package com.apm.lite.nativecrash;

public final class NativeImpl {
    public static void setUploadEnd() {
    }
}
