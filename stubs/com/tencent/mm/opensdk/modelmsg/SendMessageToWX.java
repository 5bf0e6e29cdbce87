// Stand-in for the WeChat OpenSDK: sharing a message to a chat (scene 0) or the timeline (scene 1).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public int scene;
        public WXMediaMessage message;

        @Override
        public boolean checkArgs() {
            return message != null && message.mediaObject != null && (scene == 0 || scene == 1);
        }
    }

    /** WeChat's answer to a share. */
    public static class Resp extends BaseResp {
    }
}
