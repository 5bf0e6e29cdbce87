// Stand-in for the TTVE camera library's camera with its event reporter.
package com.ss.android.ttvecamera;

public class D_2 extends h {
    public void d(int code, int extra, String message) {
    }
}
