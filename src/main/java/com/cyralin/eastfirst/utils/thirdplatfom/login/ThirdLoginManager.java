/*
 * Maps a platform code to a LoginStarter and keeps the caller's callback. Code 5 maps to
 * SinaLoginLauncher, 3 to QqLoginLauncher and 4 to the WeChatLoginHandler singleton. notifyLogin
 * then calls login on that starter with the force flag set to true.
 */
package com.cyralin.eastfirst.utils.thirdplatfom.login;

import android.app.Activity;

import com.cyralin.eastfirst.common.data.remote.CommentCallback;

public class ThirdLoginManager {

    CommentCallback callback;
    LoginStarter loginHandler;

    public void login(Activity activity,int platform,boolean isForce,CommentCallback callback) {
        this.callback = callback;
        // Any other platform value leaves loginHandler as an earlier call set it, which is null on
        // the first call.
        switch (platform){
            case 5:
                loginHandler = new SinaLoginLauncher(activity, isForce);
                break;
            case 3:
                loginHandler = new QqLoginLauncher(activity);
                break;
            case 4:
                loginHandler = WeChatLoginHandler.getInstance(activity);
                break;
        }
        notifyLogin();
    }

    protected void notifyLogin(){
        loginHandler.login(true,callback);
    }
}
