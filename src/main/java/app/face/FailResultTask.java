/*
 * A Runnable that keeps a verify result and, when run, calls a on the page's face frame with 50
 * and a VerifyFinishCallback, which later delivers that result.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public final class FailResultTask
  implements Runnable {

  public final FacePage page;
  public final WbFaceVerifyResult verifyResult;

  public FailResultTask(FacePage facePage, WbFaceVerifyResult result) {
    page = facePage;
    verifyResult = result;
  }

  @Override
  public final void run() {
    this.page.faceFrame.a().a(50, new VerifyFinishCallback(this));
  }

}
