/*
 * Forwards each face status code it receives, unchanged, to the face mode provider's
 * onFaceStatusChanged.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeProviders;

public final class FaceStatusForwarder extends com.tencent.cloud.huiyansdkface.facelight.process.face.e {

  @Override
  public final void a(int i) {
    WbFaceModeProviders.faceMode().onFaceStatusChanged(i);
  }

}
