// Stand-in for the will step's content: its type ("0" questions then nod, "2" nod only) and
// questions.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class WbFaceWillRes {
    public final String willType;
    public final WbFaceWillContent[] content;

    public WbFaceWillRes(String willType, WbFaceWillContent[] content) {
        this.willType = willType;
        this.content = content;
    }
}
