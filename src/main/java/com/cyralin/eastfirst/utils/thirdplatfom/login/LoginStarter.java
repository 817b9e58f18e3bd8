/*
 * ThirdLoginManager starts each platform's login through this one method and passes the result
 * callback to it.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;

public interface LoginStarter {
    void login(boolean isForceLogin, CommentCallback callback);
}
