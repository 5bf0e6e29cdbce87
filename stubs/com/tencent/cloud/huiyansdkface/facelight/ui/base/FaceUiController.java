// Stand-in for the face SDK's type of its screens.
package com.tencent.cloud.huiyansdkface.facelight.ui.base;

public interface FaceUiController {
}
