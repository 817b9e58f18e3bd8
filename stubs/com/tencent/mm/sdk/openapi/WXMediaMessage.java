// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): the message carried by a share request.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject object) {
        this.mediaObject = object;
    }
}
