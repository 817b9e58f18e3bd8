package com.cyralin.eastfirst.common.presentation.presenter;

import android.content.Context;

import com.cyralin.eastfirst.common.base.callback.Callback2;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.BonusTaskEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.UrlConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 读取当前账号的任务列表（含每项任务的完成情况），结果（List&lt;TaskEntity&gt;，失败为 null）交给回调
 */
public class DailyTaskUseCase {

    private Context context;

    public DailyTaskUseCase(Context context) {
        this.context = context;
    }

    public void loadTaskList(final Callback2 callback) {
        AccountManager manager = AccountManager.getInstance(context);
        String accid = manager.isOnLine() ? manager.getAccid2() : null;
        ApiClient.create(ApiService.class).getBonusTasks(UrlConstants.taskListUrl, accid)
                .enqueue(new Callback<BonusTaskEntity>() {
                    @Override
                    public void onResponse(Call<BonusTaskEntity> call, Response<BonusTaskEntity> response) {
                        BonusTaskEntity body = response == null ? null : response.body();
                        callback.onResult(body == null ? null : body.getData());
                    }

                    @Override
                    public void onFailure(Call<BonusTaskEntity> call, Throwable t) {
                        callback.onResult(null);
                    }
                });
    }
}
