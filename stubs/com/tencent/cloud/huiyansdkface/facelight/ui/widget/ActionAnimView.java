// Stand-in for the face SDK's action animation view.
package com.tencent.cloud.huiyansdkface.facelight.ui.widget;

import android.content.Context;
import android.widget.ImageView;

public class ActionAnimView extends ImageView {
    public ActionAnimView(Context context) {
        super(context);
    }

    /** Stops and clears the animation. */
    public void a() {
        clearAnimation();
        setImageDrawable(null);
    }
}
