// Stand-in for the face SDK's plain server reply: the common fields and the typed result.
package com.tencent.cloud.huiyansdkface.normal.net;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public String code;
    public String msg;
    public String bizSeqNo;
    public String status;
    public String submitKey;
    public String ecifNo;
    public String csrfToken;
    public String transactionTime;
    public Object retList;
    public T result;
}
