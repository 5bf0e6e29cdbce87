/*
 * Receives will-flow callbacks for the face page. UI-affecting events are posted to the UI thread
 * as small tasks, while counters and status changes happen on the calling thread. onSuccess stores
 * the will type and contents from the response and calls willProcess.a with true or false.
 * onEnterNodConfirm clears any retry tip, shows the nod prompt and starts at most one countdown.
 * Failures set status 9 and show the network error dialog, whose retry path creates a new
 * WillStepCallback.
 */
package app.face;

import app.camera.CallbackDispatcher;
import app.crash.report.FacePageUiTask;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActAniFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import app.event.FaceEvent;

public final class WillStepCallback
  implements ProcessCallback, WbWillFinishCallback {

  public final FacePage page;

  public WillStepCallback(FacePage facePage) {
    page = facePage;
  }

  @Override
  public void onAnswerEmptyTip(boolean show) {
    ThreadOperate.runOnUiThread(new TipRunnable(this, show, 0));
  }

  @Override
  public void onAnswerErrorRestart() {
    ThreadOperate.runOnUiThread(new CallbackDispatcher(this, 21));
  }

  @Override
  public void onEnterNodConfirm(String tipText, int imageRes,
      WbWillActAniFinishCallback callback) {
    // answerCount is also incremented in onStartAnswer, so it grows once per nod prompt and once
    // per answer start.
    page.answerCount++;
    WLogger.i("T", "showWillNodAni：" + Thread.currentThread().getName());

    com.tencent.cloud.huiyansdkface.facelight.tools.component.b_2.a(new FaceEvent(4));

    // A visible retry tip is removed before the nod prompt shows; its timer is cancelled and the
    // field nulled so it cannot be cancelled again.
    if (page.retryTipView.getVisibility() == View.VISIBLE) {
      CloudFaceCountDownTimer retryTipTimer = page.retryTipTimer;
      if (retryTipTimer != null) {
        retryTipTimer.cancel();
        page.retryTipTimer = null;
      }
      WLogger.d("T", "First will nod RetryTip dismiss！");
      page.retryTipView.setVisibility(View.GONE);
    }

    WLogger.i("T", "start Will Nod ui");
    page.faceFrame.c();

    page.willNodLayout.setVisibility(View.VISIBLE);
    page.willNodText.setText(tipText);
    page.willNodImage.setImageResource(imageRes);
    ((Animatable) page.willNodImage.getDrawable()).start();
    WLogger.i("T", "start WillNodAni");

    // Only the first nod starts a countdown. While willNodTipTimer is non-null, later calls just
    // log, and the callback they pass is not used.
    if (page.willNodTipTimer == null) {
      WLogger.i("T", "start willNodTipCtd");
      page.willNodTipTimer = new WillActCountDownTimer(page,
          callback).start();
      return;
    }

    WLogger.i("T", "willNodTipCtd not null!");

  }

  @Override
  public void onFailed(WbFaceInnerError error) {
    String desc = error.desc;
    String domain = error.domain;
    String code = error.code;
    String reason = error.reason;
    // Status 9 is set before the dialog task is posted; the dialog's retry path later sets it back
    // to 2.
    page.faceVerifyStatus.c(9);
    ThreadOperate.runOnUiThread(
        new NetworkErrorDialogTask(page, desc, domain, code, reason));
  }

  @Override
  public void onFinish(String WBFaceSDKResult, String bizSequenceNo, String liveCheck,
      String liveCheck2) {
    WLogger.d("T", "will finished!" + bizSequenceNo);
    ThreadOperate.runOnUiThread(new MlTaskRunnable(this, WBFaceSDKResult, bizSequenceNo,
        liveCheck, liveCheck2));
  }

  @Override
  public void onNativeException(WbFaceInnerError error) {
    WLogger.d("T", "will onNativeException:" + error.reason);
    // Native exceptions and no-voice restarts both post the same FacePageUiTask with mode 5 and
    // false.
    ThreadOperate.runOnUiThread(new FacePageUiTask(this, error, 5, false));
  }

  @Override
  public void onNoVoiceRestart(WbFaceInnerError error) {
    WLogger.d("T", "will onRestart");
    ThreadOperate.runOnUiThread(new FacePageUiTask(this, error, 5, false));
  }

  @Override
  public void onNodTimeoutRestart(boolean show) {
    ThreadOperate.runOnUiThread(new TipRunnable(this, show, 1));
  }

  @Override
  public void onStartAnswer() {
    WLogger.d("T", "wbasrcount onStartAnswer()---------");
    this.page.answerCount++;
  }

  @Override
  public void onSuccess(Object result) {
    WbFaceWillRes res = (WbFaceWillRes) result;
    // Nothing is stored or started unless the will SDK is in use and the response is non-null.
    if (WbFaceModeProviders.isUseWillSdk() && res != null) {
      String willType = res.willType;
      page.willType = willType;
      WbFaceWillContent[] content = res.content;
      page.willContents = content;
      if (content != null && content.length > 0) {
        for (WbFaceWillContent item : content) {
          WLogger.d("T", "WILLItem=" + item.toString());
        }
      }

      // Type 2 calls detectProcess.e() when it exists and then still reaches willProcess.a(false).
      // Type 0 with at least one content item calls willProcess.a(true) and returns. Every other
      // case, including type 0 with null or empty content, ends with willProcess.a(false).
      if ("2".equals(page.willType)) {
        if (page.detectProcess != null) {
          page.detectProcess.e();
        }
      } else if ("0".equals(page.willType)) {
        content = page.willContents;
        if (content != null && content.length >= 1) {
          page.willProcess.a(true);
          return;
        }
      }
      page.willProcess.a(false);

    }

  }

  /**
   * No action is taken for the network retry tip.
   */
  @Override
  public void onUiNetworkRetryTip() {

  }


}
