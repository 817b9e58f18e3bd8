// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk): the app's receiver of WeChat's answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
