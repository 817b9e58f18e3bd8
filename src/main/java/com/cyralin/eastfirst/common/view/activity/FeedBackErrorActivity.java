/*
 * Lets the user report a news item or a comment by checking one or more reasons and submitting
 * them. The reasons come from a string array resource, and tapping a row toggles its check. submit
 * joins the checked reasons and picks the reported key from the intent extras. It adds the account
 * and device fields and sends everything asynchronously through ApiService.submitErrorFeedback.
 * The screen closes only after a successful HTTP response. On any failure it shows a toast and
 * stays open so the user can retry.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.FeedBackErrorInfo;
import com.cyralin.eastfirst.common.http.api.ApiClient;
import com.cyralin.eastfirst.common.http.api.ApiService;
import com.cyralin.eastfirst.common.presentation.adapter.FeedBackErrorAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.DeviceInfo;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 举报新闻或评论：勾选问题类型后提交。新闻由 "newsInfo" 给出；"from_comment" 为 true 时举报 "comment_rowkey" 的评论。
 */
public class FeedBackErrorActivity extends BaseActivity {

    /**
     * One entry per resource string, in resource order, all unchecked at first; this order also
     * sets the order of the submitted reasons.
     */
    private List<FeedBackErrorInfo> errors = new ArrayList<FeedBackErrorInfo>();
    private FeedBackErrorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_feedback_error);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (String reason : getResources().getStringArray(R.array.screen_feedback_reasons)) {
            FeedBackErrorInfo info = new FeedBackErrorInfo();
            info.setContent(reason);
            info.setChecked(false);
            errors.add(info);
        }
        adapter = new FeedBackErrorAdapter(this, errors);
        ListView listView = (ListView) findViewById(R.id.screen_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedBackErrorInfo info = errors.get(position);
                info.setChecked(!info.getChecked());
                // Hands the same list back to the adapter so it redraws with the toggled check.
                adapter.setErrors(errors);
            }
        });
        Button submit = (Button) findViewById(R.id.screen_bottom_button);
        submit.setVisibility(View.VISIBLE);
        submit.setText(R.string.screen_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        StringBuilder reasons = new StringBuilder();
        for (FeedBackErrorInfo info : errors) {
            if (info.getChecked()) {
                // Comma-joined in list order. For example, checking the first and third reasons
                // gives "first,third".
                if (reasons.length() > 0) {
                    reasons.append(',');
                }
                reasons.append(info.getContent());
            }
        }
        // Nothing is checked, so the user is prompted and no request is sent.
        if (reasons.length() == 0) {
            Toast.makeText(this, R.string.screen_feedback_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing bundle is replaced with an empty one, so every lookup below returns its
        // default or null instead of throwing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        TopNewsInfo newsInfo = (TopNewsInfo) extras.getSerializable("newsInfo");
        // 举报评论时 key 为评论的 rowkey，否则为新闻地址
        String key = extras.getBoolean("from_comment", false)
                ? extras.getString("comment_rowkey")
                : (newsInfo == null ? null : newsInfo.getUrl());
        AccountManager manager = AccountManager.getInstance(getApplicationContext());
        // Sent as null when the user is not logged in.
        String accid = manager.isOnLine() ? manager.getAccid() : null;
        ApiClient.create(ApiService.class).submitErrorFeedback(AppConfig.urlErrorUpload,
                reasons.toString(), key, extras.getString("index"), AppConfig.SOFT_TYPE,
                AppConfig.SOFT_NAME, DeviceInfo.getImei(), DeviceInfo.getQidInfo(), DeviceInfo.getAppTypeId(),
                DeviceInfo.getVersionName(), DeviceInfo.getOsVersion(), accid, DeviceInfo.getVersionName(),
                DeviceInfo.getDeviceId())
                .enqueue(new Callback<FeedBackErrorInfo>() {
                    @Override
                    public void onResponse(Call<FeedBackErrorInfo> call, Response<FeedBackErrorInfo> response) {
                        // A non-2xx status is reported as a network error, and the checks are kept
                        // for a retry.
                        if (!response.isSuccessful()) {
                            Toast.makeText(FeedBackErrorActivity.this, R.string.http_network_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(FeedBackErrorActivity.this, R.string.screen_feedback_done, Toast.LENGTH_SHORT).show();
                        // Closes only when the server accepted the report.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<FeedBackErrorInfo> call, Throwable t) {
                        Toast.makeText(FeedBackErrorActivity.this, R.string.http_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
