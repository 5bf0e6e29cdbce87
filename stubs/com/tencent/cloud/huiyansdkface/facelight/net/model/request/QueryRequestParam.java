// Stand-in for the face SDK's result query: "1" face compare, "2" liveness only.
package com.tencent.cloud.huiyansdkface.facelight.net.model.request;

public class QueryRequestParam {
    public String faceOrLive;
}
