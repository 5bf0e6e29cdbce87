// Stand-in for the WeChat OpenSDK: an image given by its (content) path.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
