/*
 * Fetches the signed-in user's like messages through the same API method as the comment list, but
 * against ApiUrls.zanListUrl. loadZans enqueues an asynchronous Retrofit call and reports either
 * onDataLoaded with the parsed page or onLoadFailed to the ZanListPresenter.
 */
package com.cyralin.eastfirst.business.message.presenter;

import com.cyralin.eastfirst.business.message.data.model.CommentOrZanInfo;
import com.cyralin.eastfirst.business.message.view.presenter.ZanListPresenter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZanPresenter {

    private ZanListPresenter view;

    public ZanPresenter(ZanListPresenter view) {
        this.view = view;
    }

    public void loadZans(String lastEditTime) {
        // Falls back to an empty accid when the user is not online, so signed-out users still
        // trigger a request.
        String accid = "";
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {// 已登录
            accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        }

        // Shares getCommentOrZanMessages and the CommentOrZanInfo model with the comment list;
        // only the URL differs.
        ApiClient.create(ApiService.class).getCommentOrZanMessages(ApiUrls.zanListUrl, accid, lastEditTime).enqueue(new Callback<CommentOrZanInfo>() {
            @Override
            public void onResponse(Call<CommentOrZanInfo> call, Response<CommentOrZanInfo> response) {
                // A null body, which Retrofit returns for non-2xx responses, is treated as a
                // failure like a network error in onFailure.
                if (response != null && response.body() != null) {
                    if (view != null) view.onDataLoaded(response.body());
                } else {
                    if (view != null) view.onLoadFailed();
                }
            }

            @Override
            public void onFailure(Call<CommentOrZanInfo> call, Throwable t) {
                if (view != null) view.onLoadFailed();
            }
        });
    }
}
