// Stand-in for the WeChat OpenSDK: the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    void detach();

    /** Reads WeChat's answer from the intent that started the app's entry activity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
