/*
 * Fetches the task list for the signed-in account, or with a null accid when offline, and rebuilds
 * each task with local string resources in place of its server name. The Retrofit request is
 * asynchronous. The callback gets the rebuilt list, or null when the body or its data is missing
 * or the request fails, so callers must handle null.
 */
package com.cyralin.eastfirst.common.presentation.presenter;

import android.content.Context;

import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.BonusTaskEntity;
import com.cyralin.eastfirst.common.domain.model.TaskEntity;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.config.UrlConstants;

import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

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

    public void loadTaskList(final OnResultCallback callback) {
        AccountManager manager = AccountManager.getInstance(context);
        // An offline user still sends the request, with a null accid.
        String accid = manager.isOnLine() ? manager.getAccid() : null;
        ApiClient.create(ApiService.class).getBonusTasks(UrlConstants.taskListUrl, accid)
                .enqueue(new Callback<BonusTaskEntity>() {
                    @Override
                    public void onResponse(Call<BonusTaskEntity> call, Response<BonusTaskEntity> response) {
                        BonusTaskEntity body = response == null ? null : response.body();
                        callback.onResult(body == null || body.getData() == null ? null : withTexts(body.getData()));
                    }

                    @Override
                    public void onFailure(Call<BonusTaskEntity> call, Throwable t) {
                        callback.onResult(null);
                    }
                });
    }

    /** The server names each task; its name and text are string resources task_name_NAME / task_detail_NAME. */
    private List<TaskEntity> withTexts(List<TaskEntity> tasks) {
        // Returns a new list with one entry per input task, in the same order.
        List<TaskEntity> out = new ArrayList<TaskEntity>();
        for (TaskEntity task : tasks) {
            String name = task.getInfo() == null ? null : task.getInfo().getName();
            // Resources are found by convention: a task named "share" looks up task_name_share and
            // task_detail_share. getIdentifier returns 0 when there is no such resource, which
            // includes a null name, since the key then becomes "task_name_null".
            int nameRes = context.getResources().getIdentifier("task_name_" + name, "string", context.getPackageName());
            int detailRes = context.getResources().getIdentifier("task_detail_" + name, "string", context.getPackageName());
            // A new entity is built rather than editing the server's one, so info is copied over
            // separately; when a resource is missing, name and detail both use task_name_other.
            TaskEntity entity = new TaskEntity(task.getId(), nameRes != 0 ? nameRes : R.string.task_name_other,
                    detailRes != 0 ? detailRes : R.string.task_name_other, task.getPoint(), task.isActTask());
            entity.setInfo(task.getInfo());
            out.add(entity);
        }
        return out;
    }
}
