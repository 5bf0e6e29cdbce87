// Stand-in for the face SDK's request body base type: a body is written by its own toJson.
package com.tencent.cloud.huiyansdkface.normal.net;

public abstract class BaseParam {
    public abstract String toJson();
}
