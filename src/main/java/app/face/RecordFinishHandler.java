/*
 * Handles two events for the face page. A best image goes to FacePage.handleBestImage with the
 * source youtu. When recording ends, it marks the verify status and reads the current live-check
 * step. If the page's check type and that step agree, it logs the end of the check and calls c()
 * on the status.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.record.WbRecordFinishListener;
import com.tencent.cloud.nativeapi.pose.data.YTActRefData;
import com.tencent.cloud.nativeapi.pose.jni.YTPoseDetectJNIInterface;

public final class RecordFinishHandler
  implements WbRecordFinishListener, com.tencent.cloud.huiyansdkface.facelight.process.listeners.d_2 {

  public final FacePage page;

  public RecordFinishHandler(FacePage facePage) {
    page = facePage;
  }

  @Override
  public void a(YTActRefData data) {
    WLogger.d("T", "onReceiveBestImg");
    FacePage.handleBestImage(page, data, "youtu");
  }

  @Override
  public void onRecordFinish() {
    WLogger.d("T", "onWbRecordFinish");
    page.faceVerifyStatus.c(true);

    int curLiveCheck = page.faceVerifyStatus.e();
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("curLiveCheck=");
    stringBuilder.append(curLiveCheck);
    WLogger.d("T", stringBuilder.toString());

    // Types 1 and 3 finish on step 1. When the manager's C0 flag is set, they also wait for the
    // native recorder to report done and return early until it does.
    if ("1".equals(page.liveCheckType) || "3".equals(page.liveCheckType)) {
      if (curLiveCheck == 1) {
        if (page.sdkManager.f().C0()) {
          boolean bool = YTPoseDetectJNIInterface.isRecordingDone();
          if (!bool) {
            return;
          }
        }
        WLogger.i("T", "=================end silentCheck======================");

        page.faceVerifyStatus.c();
        return;
      }
    }

    // Type 2 finishes only on step 2 with m() true; every other combination returns without
    // changing the status.
    if (!page.liveCheckType.equals("2") || curLiveCheck != 2 || !page.faceVerifyStatus.m()) {
      return;
    }
    WLogger.i("T", "=================end actCheck======================");

    page.faceVerifyStatus.c();
  }

}
