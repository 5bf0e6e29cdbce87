// Stand-in for the Turing risk SDK's holder of its context.
package com.tencent.turingcam;

import android.content.Context;

public final class yio3k {
    public static Context a;
}
