// Stand-in for the face SDK's status light under the preview.
package com.tencent.cloud.huiyansdkface.facelight.ui.widget;

import android.content.Context;
import android.view.View;

public class StatusIndicator extends View {
    public int color;

    public StatusIndicator(Context context) {
        super(context);
    }

    public void e(int newColor) {
        color = newColor;
        setBackgroundColor(newColor);
    }
}
