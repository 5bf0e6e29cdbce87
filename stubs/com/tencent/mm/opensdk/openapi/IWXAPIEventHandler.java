// Stand-in for the WeChat OpenSDK: receives the answers IWXAPI.handleIntent reads from an intent.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
