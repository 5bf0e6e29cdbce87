/*
 * Re-enables the page's action button when the camera call finishes, undoing the disable done at
 * the start of VerifyClickListener.onClick.
 */
package app.face;

public final class EnableOnFinishCallback
    implements com.tencent.cloud.huiyansdkface.wecamera.f_2.c_2 {
    public final VerifyClickListener clickListener;

    public EnableOnFinishCallback(VerifyClickListener verifyClickListener) {
        clickListener = verifyClickListener;
    }

    @Override
    public final void onFinish() {
        clickListener.page.actionButton.setEnabled(true);
    }
}
