// Stand-in for the WeChat OpenSDK: a business view request (merchant transfer).
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXOpenBusinessView {
    public static class Req extends BaseReq {
        public String businessType;
        public String query;
    }
}
