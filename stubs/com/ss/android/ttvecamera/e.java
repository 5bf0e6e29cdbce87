// Stand-in for the ByteDance TTVE camera: its wrapper of a camera state callback.
package com.ss.android.ttvecamera;

public class e {
    public Object b;
}
