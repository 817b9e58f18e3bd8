/*
 * Sends the password-reset and reset-code requests with RxJava, running each on the io scheduler
 * and delivering replies on the Android main thread. resetPassword reports to ResetPwdPresenter:
 * code 0 goes through onResetSuccess, and everything else, including transport errors, goes
 * through onResetFailed with a toast message.
 */
package com.cyralin.eastfirst.business.login.remote;

import okhttp3.ResponseBody;

import com.cyralin.eastfirst.business.login.bean.ResetPwdInfo;
import com.cyralin.eastfirst.business.login.presenter.ResetPwdPresenter;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;

import rx.Subscriber;

public class ResetPwdApi {

    /**
     * The response callbacks check this presenter reference for null before using it.
     */
    private ResetPwdPresenter view;

    public ResetPwdApi(ResetPwdPresenter view){
        this.view = view;
    }

    public void resetPassword(String phone,String code,String newPwd){
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.resetPassword(ApiUrls.changePwdUpdateUrl,phone,code,newPwd).subscribeOn(rx.schedulers.Schedulers.io()).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                // A network or parsing error gives the generic failure message, the same as an
                // unknown code.
                if(view!=null) {
                    view.onResetFailed("修改失败");
                }
            }

            @Override
            public void onNext(Object message) {
                handleResetInfo((ResetPwdInfo) message);
            }

            // Codes 1 and 2 both mean a wrong verification code. Any code other than 0, 1 or 2
            // gets the generic message, so code 3 ends as a generic failure. Every branch hides
            // loading through the presenter.
            private void handleResetInfo(ResetPwdInfo info){
                if(view!=null) {
                    if(info.getCode() == 0){
                        view.onResetSuccess();
                    }else if(info.getCode()==1||info.getCode()==2){
                        view.onResetFailed("验证码错误");
                    }else{
                        view.onResetFailed("修改失败");
                    }
                }
            }
        });
    }

    /**
     * Neither success nor error calls back into the presenter; the code countdown that
     * requestResetCode started runs on regardless.
     */
    public void requestResetCode(String phone){
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.postMobileNum(ApiUrls.changePwdSmsUrl,phone).subscribeOn(rx.schedulers.Schedulers.io()).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object message) {
                handleVerifyResponse((ResponseBody) message);
            }

            // the response body is not used
            private void handleVerifyResponse(ResponseBody response){
            }
        });
    }
}
