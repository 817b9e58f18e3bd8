// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): a web page shared to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }
}
