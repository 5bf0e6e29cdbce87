// Stand-in for the WeChat OpenSDK: a payment request; every field comes from the merchant's order.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public boolean checkArgs() {
        for (String value : new String[] {appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign}) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
