// Stand-in for the TTVE camera library's camera base type.
package com.ss.android.ttvecamera;

public class h {
}
