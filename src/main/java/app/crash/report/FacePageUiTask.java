package app.crash.report;

import android.graphics.Bitmap;
import android.view.View;

import app.face.EncodeFinishTask;
import app.face.ErrorDialogCallback;
import app.face.FaceDetectCallback;
import app.face.FacePage;
import app.face.WillStepCallback;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.io.File;

/**
 * One face-page step posted to the UI thread; kind picks the step and so the types of owner and
 * payload. Kind 3 (FacePage, Bitmap) shows the blurred last preview frame. Kind 5
 * (WillStepCallback, WbFaceInnerError) shows the will-mode error dialog, whose buttons restart
 * the will step or hand the error on. Kind 6 (FaceDetectCallback, File) keeps the encoded will
 * video and runs the end-of-encoding step. flag is carried for the callers, which all pass false.
 */
public final class FacePageUiTask implements Runnable {
    public final Object owner;
    public final Object payload;
    public final int kind;
    public final boolean flag;

    public FacePageUiTask(Object owner, Object payload, int kind, boolean flag) {
        this.owner = owner;
        this.payload = payload;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                FacePage page = (FacePage) owner;
                // A detached page has no view to show the frame on.
                if (page.getActivity() == null) {
                    return;
                }
                page.lastPicView.setImageBitmap((Bitmap) payload);
                page.lastPicView.setVisibility(View.VISIBLE);
                return;
            }
            case 5: {
                FacePage page = ((WillStepCallback) owner).page;
                WbFaceInnerError error = (WbFaceInnerError) payload;
                if (page.getActivity() == null || page.getActivity().isFinishing()) {
                    return;
                }
                WLogger.d("T", "will error dialog: " + error.code + "," + error.reason);
                if (page.alertDialog != null) {
                    page.alertDialog.dismiss();
                }
                com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2 dialog =
                        new com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2(page.getActivity())
                                .d(error.desc).c(error.reason)
                                .b(page.sdkManager.o().kyc_try_again).a(page.sdkManager.o().kyc_no_more);
                dialog.a(new ErrorDialogCallback(page, error));
                page.alertDialog = dialog;
                dialog.show();
                return;
            }
            default: {
                FacePage page = ((FaceDetectCallback) owner).facePage;
                page.willVideo = (File) payload;
                new EncodeFinishTask(page, false, 0).run();
                return;
            }
        }
    }
}
