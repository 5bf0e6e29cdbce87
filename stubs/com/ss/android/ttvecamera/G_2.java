// Stand-in for the TTVE camera library's camera controller accessors.
package com.ss.android.ttvecamera;

public class G_2 {
    public final Object lock = new Object();
    public Features features;
    public boolean opened;
    public h camera;

    public static Object d(G_2 g) {
        return g.lock;
    }

    public static Features x(G_2 g) {
        return g.features;
    }

    public static boolean f(G_2 g) {
        return g.opened;
    }

    public static h i(G_2 g) {
        return g.camera;
    }

    public static void h(G_2 g) {
    }

    /** The camera's feature checks. */
    public static class Features {
        public boolean n(int value) {
            return false;
        }
    }
}
