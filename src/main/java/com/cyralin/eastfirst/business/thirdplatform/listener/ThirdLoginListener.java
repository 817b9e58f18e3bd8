package com.cyralin.eastfirst.business.thirdplatform.listener;

import com.cyralin.eastfirst.common.domain.model.LoginInfo;

/**
 * 第三方登录结果回调
 * platform: 3 QQ, 4 微信, 5 新浪；errorCode: -3 取消, -2 授权失败, 其他为服务端状态
 */
public interface ThirdLoginListener {

    void onSuccess(LoginInfo info);

    void onError(int platform, int errorCode);
}
