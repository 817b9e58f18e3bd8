/*
 * Shows today's sign-in state above a list of daily tasks, and lets the user sign in from the
 * header. onResume registers this activity as DailyTaskManager's listener, refreshes the list from
 * the manager and queries the sign state through PreloadInteractor. A header click either opens
 * login or signs in, and the sign-in path ends in showSignState.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.login.view.activity.LoginActivity;
import com.cyralin.eastfirst.common.base.callback.OnResultCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.DailyTaskManager;
import com.cyralin.eastfirst.common.domain.interactor.messaging.PreloadInteractor;
import com.cyralin.eastfirst.common.domain.model.SignEntity;
import com.cyralin.eastfirst.common.domain.model.TaskEntity;
import com.cyralin.eastfirst.common.presentation.adapter.TaskAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心：顶部为今日签到，下面是每日任务列表（DailyTaskManager 的任务）
 */
public class TaskCenterActivity extends BaseActivity implements DailyTaskManager.DailyTaskListener {

    private TextView signView;
    private TaskAdapter adapter;
    /**
     * The same list instance is handed to TaskAdapter, so it must be refilled in place rather than
     * replaced.
     */
    private List<TaskEntity> tasks = new ArrayList<TaskEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_task_center);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_task_center);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signView = (TextView) findViewById(R.id.screen_header);
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
        ListView listView = (ListView) findViewById(R.id.screen_list);
        // The adapter starts on the empty list, and rows appear once updateDailyTaskView fills it.
        adapter = new TaskAdapter(this, tasks);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering and refreshing in onResume means tasks that changed while the page was away
        // are shown on return.
        DailyTaskManager.getInstance().setListener(this, this);
        updateDailyTaskView();
        PreloadInteractor.getInstance().querySignState(this, false, new OnResultCallback<SignEntity>() {
            @Override
            public void onResult(SignEntity result) {
                showSignState(result);
            }
        });
    }

    private void sign() {
        if (!AccountManager.getInstance(getApplicationContext()).isOnLine()) {
            // An offline tap opens login instead of signing in; onResume queries the state again
            // when the user comes back.
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        PreloadInteractor.getInstance().doSign(this, new OnResultCallback<SignEntity>() {
            @Override
            public void onResult(SignEntity result) {
                showSignState(result);
            }
        });
    }

    private void showSignState(SignEntity entity) {
        // The online check outranks the entity, so an offline user sees the login prompt even if a
        // signed result is passed in. A null entity reads as not signed.
        if (!AccountManager.getInstance(getApplicationContext()).isOnLine()) {
            signView.setText(R.string.screen_login_first);
        } else if (entity != null && entity.isToday_signed()) {
            signView.setText(R.string.screen_sign_today);
        } else {
            signView.setText(R.string.screen_sign_not_yet);
        }
    }

    @Override
    public void updateDailyTaskView() {
        // clear followed by addAll keeps the list reference the adapter holds, which
        // notifyDataSetChanged depends on.
        tasks.clear();
        tasks.addAll(DailyTaskManager.getInstance().getTaskList());
        adapter.notifyDataSetChanged();
    }
}
