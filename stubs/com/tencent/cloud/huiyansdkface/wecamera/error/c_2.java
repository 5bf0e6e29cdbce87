// Stand-in for the camera library's error: a() code (1 open, 3 preview, 11 parameters, 21 switch),
// c() message.
package com.tencent.cloud.huiyansdkface.wecamera.error;

public class c_2 extends RuntimeException {
    private final int code;

    public c_2(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int a() { return code; }

    public String c() { return getMessage(); }
}
