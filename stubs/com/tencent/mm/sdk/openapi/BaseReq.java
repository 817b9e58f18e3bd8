// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): base of every request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
