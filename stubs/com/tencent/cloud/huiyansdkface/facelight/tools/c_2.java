// Stand-in for the face SDK's reflect data serializer: "colour:luma" pairs joined by commas.
package com.tencent.cloud.huiyansdkface.facelight.tools;

import com.tencent.cloud.nativeapi.reflect.ReflectionData;

public final class c_2 {
    private c_2() {}

    public static String a(ReflectionData data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.colors.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.format("%06X", data.colors[i] & 0xffffff)).append(':').append(data.lumas[i]);
        }
        return sb.toString();
    }
}
