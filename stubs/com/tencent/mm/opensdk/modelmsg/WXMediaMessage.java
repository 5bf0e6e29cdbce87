// Stand-in for the WeChat OpenSDK: a message to share, holding one media object.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** The content of a message: an image, a web page, ... */
    public interface IMediaObject {
    }

    public final IMediaObject mediaObject;
    public byte[] thumbData;
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
