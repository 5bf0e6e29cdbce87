/*
 * Runs when the face frame call started by SilentVerifyTask finishes. It sets a flag on the SDK
 * manager and, when a listener is registered, tracks an event and hands it the task's result. It
 * exits verification in every case.
 */
package app.face;

public final class SilentVerifyFinishCallback
  implements com.tencent.cloud.huiyansdkface.facelight.ui.widget.b_2.c_2 {

  public final SilentVerifyTask task;

  public SilentVerifyFinishCallback(SilentVerifyTask silentVerifyTask) {
    task = silentVerifyTask;
  }

  @Override
  public final void onFinish() {
    task.page.sdkManager.d(true);

    if (task.page.sdkManager.p() != null) {
      FacePage page = task.page;
      page.sdkManager.a(page.getActivity(), "0", null);
      task.page.sdkManager.p().onFinish(task.verifyResult);
    }
    task.page.exitVerify();
  }

}
