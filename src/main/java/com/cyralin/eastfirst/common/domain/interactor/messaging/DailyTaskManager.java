/*
 * Holds the shared daily task list, reloads it through DailyTaskUseCase when a listener is
 * registered, and counts the user's unfinished tasks. setListener stores the listener and starts a
 * load unless one is still pending. The callback replaces the list contents with a non-empty
 * result and tells the listener to update. Counting gives offline users 3; online, it counts only
 * tasks with id 2, 7 or 11.
 */
package com.cyralin.eastfirst.common.domain.interactor.messaging;

import android.content.Context;

import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.TaskEntity;
import com.cyralin.eastfirst.common.domain.model.TaskInfo;
import com.cyralin.eastfirst.common.presentation.presenter.DailyTaskUseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到任务数据管理
 */
public class DailyTaskManager {

    private static String TAG = DailyTaskManager.class.getSimpleName();
    private static DailyTaskManager instance = null;
    /**
     * The same list object is kept for the manager's lifetime; results replace its contents, and
     * getTaskList returns this live list.
     */
    private List<TaskEntity> taskList = new ArrayList<>();

    private DailyTaskUseCase dailyTaskUseCase;
    private boolean loading;

    private DailyTaskListener listener;

    private TaskDataCallback taskCallback;

    private DailyTaskManager() {
    }

    public static DailyTaskManager getInstance() {
        if (instance == null) {
            synchronized (DailyTaskManager.class) {
                if (instance == null) {
                    instance = new DailyTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册任务执行的监听
     */
    public void setListener(Context context, DailyTaskListener listener) {
        // The new listener replaces the previous one even when a pending load means no new load
        // starts.
        this.listener = listener;
        initTaskService(context);
    }

    /**
     * 初始化任务服务
     */
    private void initTaskService(Context context) {

        if (context == null) {
            return;
        }

        // Cleared only in onResult, so until a result arrives, further calls start no new
        // load.
        if (loading) {
            return;
        }

        loading = true;

        // Each load gets a new use case and a new callback.
        dailyTaskUseCase = new DailyTaskUseCase(context.getApplicationContext());
        taskCallback = new TaskDataCallback();
        dailyTaskUseCase.loadTaskList(taskCallback);
    }

    /**
     * 计算未完成的任务的个数，未登录时为3
     */
    public static int countUnfinishedTasks(Context context, List<TaskEntity> taskList) {

        int unfinishedCount = 0;

        // Offline users always get 3, whatever the list holds.
        if (!AccountManager.getInstance(context.getApplicationContext()).isOnLine()) {
            unfinishedCount = 3;
        } else {
            if (taskList != null) {
                for (int i = 0; i < taskList.size(); i++) {
                    TaskEntity taskEntity = taskList.get(i);
                    TaskInfo taskInfo = taskEntity.getInfo();
                    // Only ids 2, 7 and 11 count. Each is unfinished when it has no info or
                    // finish_nums is below max_times: finish_nums 1 with max_times 3 counts, 3
                    // with 3 does not. Other ids and a null list add nothing.
                    switch (taskEntity.getId()) {
                        case 2:
                        case 7:
                        case 11:
                            if (taskInfo != null) {
                                if (taskInfo.getFinish_nums() < taskInfo.getMax_times()) {
                                    unfinishedCount++;
                                }
                            } else {
                                unfinishedCount++;
                            }
                            break;
                    }
                }
            }
        }
        return unfinishedCount;
    }


    /**
     * 计算未完成的任务的个数
     */
    public int countUnfinishedTaskList(Context context) {

        int unfinishedCount = 0;

        // Applies the same rule as countUnfinishedTasks to the list loaded here, which stays empty
        // until a load returns tasks.
        if (!AccountManager.getInstance(context.getApplicationContext()).isOnLine()) {
            unfinishedCount = 3;
        } else {
            if (taskList != null) {
                for (int i = 0; i < taskList.size(); i++) {
                    TaskEntity taskEntity = taskList.get(i);
                    TaskInfo taskInfo = taskEntity.getInfo();
                    switch (taskEntity.getId()) {
                        case 2:
                        case 7:
                        case 11:
                            if (taskInfo != null) {
                                if (taskInfo.getFinish_nums() < taskInfo.getMax_times()) {
                                    unfinishedCount++;
                                }
                            } else {
                                unfinishedCount++;
                            }
                            break;
                    }
                }
            }
        }
        return unfinishedCount;
    }

    public List<TaskEntity> getTaskList() {
        return taskList;
    }

    public interface DailyTaskListener {
        void updateDailyTaskView();
    }

    /**
     * 任务列表数据加载回调
     */
    class TaskDataCallback implements OnResultCallback {

        @Override
        public void onResult(Object t) {
            // Cleared first, so a null or empty result still lets the next setListener reload.
            // Such a result keeps the previous list and does not call the listener.
            loading = false;
            if (t != null) {
                List<TaskEntity> userTaskList = (List<TaskEntity>) t;
                if (userTaskList != null && userTaskList.size() != 0) {
                    taskList.clear();
                    taskList.addAll(userTaskList);
                    if (listener != null) {
                        listener.updateDailyTaskView();
                    }
                }
            }
        }
    }
}
