// Stand-in for the face SDK's sink of face status codes (0 face ok, 1 no face, 2 too dark,
// 3 too bright).
package com.tencent.cloud.huiyansdkface.facelight.process.face;

public abstract class e {
    public abstract void a(int status);
}
