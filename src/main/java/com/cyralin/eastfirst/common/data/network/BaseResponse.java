/*
 * A plain bean holding a response's state and flag. Both fields default to zero until they are
 * set.
 */
package com.cyralin.eastfirst.common.data.network;

/**
 * 只带状态的通用响应：state 与 flag。
 */
public class BaseResponse {

    private int state;
    private int flag;

    public BaseResponse() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
