/*
 * Holds one page error for a dialog widget's two callbacks. b() calls c(2) on the page's
 * faceVerifyStatus, and a() passes the stored error to retryAfterError.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class ErrorDialogCallback implements com.tencent.cloud.huiyansdkface.facelight.ui.widget.a_2.a_3 {
    public final WbFaceInnerError error;
    public final FacePage facePage;

    public ErrorDialogCallback(FacePage facePage, WbFaceInnerError wbFaceInnerError) {
        this.facePage = facePage;
        this.error = wbFaceInnerError;
    }

    @Override
    public final void b() {
        WLogger.d("T", "restart will");
        this.facePage.faceVerifyStatus.c(2);
    }

    @Override
    public final void a() {
        this.facePage.retryAfterError(this.error);
    }
}
