// Stand-in for the Alimama TUnion trade SDK callback (com.alimama.tunion.sdk.TUnionTradeServiceCallBack).
package com.alimama.tunion.sdk;

public interface TUnionTradeServiceCallBack {

    void onShowSuccess(int code);

    void onFailure(int code, String msg);
}
