// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the WeChat app is not here.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
