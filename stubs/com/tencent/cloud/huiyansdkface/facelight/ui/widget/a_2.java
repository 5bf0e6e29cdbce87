// Stand-in for the face SDK's two-button dialog: title, message, and buttons a and b, each
// telling the listener of its own click.
package com.tencent.cloud.huiyansdkface.facelight.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 extends Dialog {
    public interface a_3 {
        void a();

        void b();
    }

    public final TextView titleView;
    public final TextView messageView;
    public final Button buttonA;
    public final Button buttonB;
    private a_3 listener;

    public a_2(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        buttonA = new Button(context);
        buttonB = new Button(context);
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(buttonA);
        layout.addView(buttonB);
        setContentView(layout);
        setCancelable(false);
        buttonA.setOnClickListener(v -> {
            if (listener != null) {
                listener.a();
            }
        });
        buttonB.setOnClickListener(v -> {
            if (listener != null) {
                listener.b();
            }
        });
    }

    public a_2 d(String title) {
        titleView.setText(title);
        return this;
    }

    public a_2 c(String message) {
        messageView.setText(message);
        return this;
    }

    public a_2 b(String text) {
        buttonB.setText(text);
        return this;
    }

    public a_2 a(String text) {
        buttonA.setText(text);
        return this;
    }

    public void a(a_3 buttonListener) {
        listener = buttonListener;
    }
}
