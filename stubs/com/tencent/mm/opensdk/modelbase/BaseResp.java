// Stand-in for the WeChat OpenSDK: the base of every answer WeChat gives to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** The error codes WeChat answers with. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    /** The transaction of the request answered. */
    public String transaction;
}
