// Stand-in for the face SDK's callback when the will video is encoded.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.io.File;

public interface WbWillVideoEncodeFinishCallback {
    void onEncodingComplete(File file);
}
