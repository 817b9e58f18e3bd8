/*
 * Receives the matched account's LoginInfo together with the ThirdLoginListener that waits on this
 * login.
 */
package com.cyralin.eastfirst.business.thirdplatform.listener;

import com.cyralin.eastfirst.common.domain.model.LoginInfo;

/**
 * 第三方账号已在本机注册过时，询问用户是否继续登录（绑定到对应账户）
 */
public interface ConfirmLoginListener {

    void onConfirm(LoginInfo info, ThirdLoginListener listener);
}
