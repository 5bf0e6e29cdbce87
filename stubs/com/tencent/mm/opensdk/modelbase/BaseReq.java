// Stand-in for the WeChat OpenSDK: the base of every request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** Whether the request carries what WeChat needs to act on it. */
    public boolean checkArgs() {
        return true;
    }
}
