/*
 * Handles the action button. It disables the button, prepares the page, sets verify status 2 and
 * stores the facing returned by weCamera.a(). It then asks weCamera to apply that facing, and
 * EnableOnFinishCallback re-enables the button when that finishes.
 */
package app.face;

import android.view.View;

public final class VerifyClickListener
    implements View.OnClickListener
{

    public final FacePage page;

    public VerifyClickListener(FacePage facePage)
    {
        page = facePage;
    }

    @Override
    public final void onClick(View view)
    {
        page.actionButton.setEnabled(false);

        page.prepareSwitch();

        page.faceVerifyStatus.c(2);

        page.setCameraFacing(page.weCamera.a());

        page.weCamera.a(page.cameraFacing, new EnableOnFinishCallback(this));

    }
}
