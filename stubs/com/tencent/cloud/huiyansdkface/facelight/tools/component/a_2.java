// Stand-in for the face SDK's blur: scales the picture down by 8 and back up.
package com.tencent.cloud.huiyansdkface.facelight.tools.component;

import android.content.Context;
import android.graphics.Bitmap;

public final class a_2 {
    private a_2() {}

    public static Bitmap a(Context context, Bitmap source) {
        if (source == null || source.getWidth() < 8 || source.getHeight() < 8) {
            return source;
        }
        Bitmap small = Bitmap.createScaledBitmap(source, source.getWidth() / 8, source.getHeight() / 8, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
