/*
 * Shows a modal confirmation dialog with a tip and up to two buttons, and passes the user's choice
 * to a ButtonClickListener. Call the fluent setters before the dialog is first shown, because
 * onCreate reads the texts once when it builds the view. A button whose text is null stays hidden.
 * Any click on a button dismisses the dialog after the listener has run.
 */
package com.tencent.cloud.huiyansdknfc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NfcConfirmDialog extends Dialog implements View.OnClickListener {
    private String title;

    private String tip;

    private String yesText = null;

    private String noText = null;

    private ButtonClickListener listener;

    public NfcConfirmDialog setYesText(String yesText) {
        this.yesText = yesText;
        return this;
    }

    public NfcConfirmDialog setNoText(String noText) {
        this.noText = noText;
        return this;
    }

    public NfcConfirmDialog setTip(String tip) {
        this.tip = tip;
        return this;
    }
    /**
     * Unlike the other setters this one returns nothing, so it can end a chain of setter calls but
     * cannot continue one.
     */
    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public NfcConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // Only the two button ids reach the listener; with a null listener the click still closes
        // the dialog through dismiss below.
        int id = view.getId();
        if (id == ResourceIds.id.wb_nfc_button_yes) {
            if (listener != null){
                listener.onYesClick();
            }
        } else if (id == ResourceIds.id.wb_nfc_button_no) {
            if (listener != null){
                listener.onNoClick();
            }

        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.layout.wb_nfc_dialog_layout);
        LinearLayout dialogView = findViewById(ResourceIds.id.wb_nfc_root_view);
        // The cast assumes that the root view's parent lays it out with FrameLayout parameters.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
        // All setup below, including the texts and the click listeners, runs only when the window
        // manager and its default display are available.
        if (getWindow().getWindowManager() != null && getWindow().getWindowManager().getDefaultDisplay() != null) {
            // The width is the screen width less 30dp on each side: if dip2px gives 90 pixels on a
            // 1080-pixel screen, the dialog is 900 pixels wide.
            lp.width = (getWindow().getWindowManager().getDefaultDisplay().getWidth()
                    - DisplayUtils.dip2px(getContext(), 30.0F) * 2);
            dialogView.setLayoutParams(lp);

            TextView titleText = findViewById(ResourceIds.id.wb_nfc_dialog_title);
            titleText.setText(title);
            TextView tipText = findViewById(ResourceIds.id.wb_nfc_dialog_tip);
            tipText.setText(tip);
            TextView buttonYes = findViewById(ResourceIds.id.wb_nfc_button_yes);
            buttonYes.setText(yesText);
            Paint textPaint = buttonYes.getPaint();
            if (yesText != null) {
                float textWidth = textPaint.measureText(yesText);
            }
            TextView buttonNo = findViewById(ResourceIds.id.wb_nfc_button_no);
            buttonNo.setText(noText);
            if (noText != null) {
                float textWidth = textPaint.measureText(noText);
            }
            int space = DisplayUtils.dip2px(getContext(), 30.0F);
            LinearLayout.LayoutParams yesLp = (LinearLayout.LayoutParams) buttonYes.getLayoutParams();
            LinearLayout.LayoutParams noLp = (LinearLayout.LayoutParams) buttonNo.getLayoutParams();
            buttonYes.setLayoutParams(yesLp);
            buttonNo.setLayoutParams(noLp);
            buttonNo.setOnClickListener(this);
            buttonYes.setOnClickListener(this);
            // Both buttons start hidden, and each is shown only when its text is non-null, so a
            // dialog with only yesText has a single button.
            buttonYes.setVisibility(View.GONE);
            buttonNo.setVisibility(View.GONE);
            if (yesText != null) {
                buttonYes.setVisibility(View.VISIBLE);
            }
            if (noText != null) {
                buttonNo.setVisibility(View.VISIBLE);
            }
            // Taps outside the dialog window do not close it.
            setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Receives which button was pressed; each call is made before the dialog dismisses itself.
     */
    public interface ButtonClickListener {
        void onYesClick();

        void onNoClick();
    }
}
