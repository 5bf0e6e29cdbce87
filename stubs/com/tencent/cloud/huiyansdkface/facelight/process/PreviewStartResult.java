// Stand-in for the face SDK's record of how the camera preview started: a code and a message.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class PreviewStartResult {
    public int code = -1;
    public String message;

    public void a(int code) { this.code = code; }

    public void a(String message) { this.message = message; }
}
