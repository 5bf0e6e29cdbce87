// Stand-in for the camera library's preview frame: its time and NV21 data.
package com.tencent.cloud.huiyansdkface.wecamera.preview;

public class a_2 {
    private final byte[] data;
    private final long time;

    public a_2(byte[] data, long time) {
        this.data = data;
        this.time = time;
    }

    public long a() { return time; }

    public byte[] b() { return data; }
}
