package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.data.model.AnchorRoomInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveCenterInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveUserInfo;
import com.cyralin.eastfirst.business.live.network.AnchorRoomLoader;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.http.api.DataCallback;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

/**
 * 创建直播间：为当前主播申请推流房间，成功后进入推流页。extras: from
 */
public class LivePlayCreateRoomActivity extends BaseActivity {

    private TitleBar titleBar;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView startButton;
    private WProgressDialogWithNoBg loadingDialog;

    private int from;
    private String accid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_live_create_room);
        AppUtils.setTranslucentStatusBar(this);
        if (getIntent() != null) {
            from = getIntent().getIntExtra("from", 0);
        }
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showLeftImgBtn(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.showTitelText(true);
        titleBar.setTitelText(getResources().getString(R.string.live_create_room));

        headImage = (ImageView) findViewById(R.id.iv_head);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        startButton = (TextView) findViewById(R.id.btn_start_live);

        LiveCenterInfo centerInfo = AccountManager.getInstance(getApplicationContext()).getAnchorInfo();
        if (centerInfo != null && centerInfo.getUserinfo() != null) {
            LiveUserInfo userInfo = centerInfo.getUserinfo();
            accid = userInfo.getAccid();
            ImageLoader.loadImage(this, headImage, userInfo.getHeadpic(),
                    BaseApplication.isNightMode ? R.drawable.live_default_avatar_night : R.drawable.live_default_avatar_day);
            nicknameText.setText(userInfo.getNickname());
        }
        if (accid == null) {
            accid = AccountManager.getInstance(getApplicationContext()).getAccid();
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom();
            }
        });
    }

    private void createRoom() {
        startButton.setEnabled(false);
        if (loadingDialog == null) {
            loadingDialog = WProgressDialogWithNoBg.createDialog(this);
        }
        loadingDialog.show();
        new AnchorRoomLoader().requestAnchorRoom(accid, new DataCallback<AnchorRoomInfo>() {
            @Override
            public void onSuccess(int code, AnchorRoomInfo room) {
                loadingDialog.dismiss();
                startButton.setEnabled(true);
                if (room == null || !room.isEffective()) {
                    MToast.showToast(LivePlayCreateRoomActivity.this, getString(R.string.live_create_room_failure), 0);
                    return;
                }
                Intent intent = new Intent(LivePlayCreateRoomActivity.this, LivePublisherActivity.class);
                intent.putExtra("room", room);
                intent.putExtra("from", from);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingDialog.dismiss();
                startButton.setEnabled(true);
                MToast.showToast(LivePlayCreateRoomActivity.this, getString(R.string.live_create_room_failure), 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
