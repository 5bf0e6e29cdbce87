// Stand-in for the face SDK's tip dialog: a message with confirm and cancel buttons.
package com.tencent.cloud.huiyansdkface.facelight.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipDialog extends Dialog {
    public interface ButtonListener {
        void onCancel();

        void onConfirm();
    }

    public final TextView contentView;
    public final Button confirmButton;
    public final Button cancelButton;
    private ButtonListener listener;

    public TipDialog(Context context, String content, String confirm, String cancel) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        contentView = new TextView(context);
        contentView.setText(content);
        confirmButton = new Button(context);
        confirmButton.setText(confirm);
        cancelButton = new Button(context);
        cancelButton.setText(cancel);
        layout.addView(contentView);
        layout.addView(confirmButton);
        layout.addView(cancelButton);
        setContentView(layout);
        setCancelable(false);
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public TipDialog setOnButtonClickListener(ButtonListener buttonListener) {
        listener = buttonListener;
        return this;
    }
}
