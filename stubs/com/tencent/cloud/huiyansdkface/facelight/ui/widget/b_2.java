// Stand-in for the face SDK's face frame: the outline over the preview, sized to it, with a
// progress ring that tells when it has reached a value.
package com.tencent.cloud.huiyansdkface.facelight.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class b_2 extends View {
    public interface c_2 {
        void onFinish();
    }

    /** The progress ring. */
    public final class Ring {
        public int progress;

        /** Moves to progress, then tells the callback (if any) on the main thread. */
        public void a(int value, c_2 callback) {
            progress = value;
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback::onFinish);
            }
        }
    }

    private final Ring ring = new Ring();
    public int previewWidth;
    public int previewHeight;

    public b_2(Context context) {
        super(context);
    }

    public Ring a() {
        return ring;
    }

    /** Hides the frame. */
    public void c() {
        setVisibility(INVISIBLE);
    }

    /** Shows the frame again. */
    public void d() {
        setVisibility(VISIBLE);
    }

    public void a(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }
}
