// Stand-in for the Turing risk SDK's context check.
package com.tencent.turingcam;

import android.content.Context;

public final class yiZAu {
    public static boolean b(Context context) {
        return false;
    }
}
