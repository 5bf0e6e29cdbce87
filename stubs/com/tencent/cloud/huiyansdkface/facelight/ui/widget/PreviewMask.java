// Stand-in for the face SDK's mask over the preview, which shows the reflect colours.
package com.tencent.cloud.huiyansdkface.facelight.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PreviewMask extends View {
    public int reflectColor = Color.TRANSPARENT;

    public PreviewMask(Context context) {
        super(context);
    }

    public void setReflectColor(int color) {
        reflectColor = color;
        setBackgroundColor(color);
    }

    /** Clears the colour. */
    public void a() {
        setReflectColor(Color.TRANSPARENT);
    }
}
