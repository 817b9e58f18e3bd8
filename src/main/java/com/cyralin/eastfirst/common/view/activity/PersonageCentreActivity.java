/*
 * Shows a profile passed in as the "loginInfo" extra and offers logout only when that profile is
 * the signed-in account. onCreate fills the shared form layout and loads the avatar and nickname
 * through AccountManager. It then compares the profile's accid with the manager's accid to decide
 * whether the main button logs out or is hidden.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

/**
 * 个人主页：显示 "loginInfo" 给出的用户头像与昵称；是当前登录用户时可以退出登录
 */
public class PersonageCentreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_form);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_personage);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LoginInfo loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        final AccountManager manager = AccountManager.getInstance(getApplicationContext());
        ImageView avatar = (ImageView) findViewById(R.id.screen_avatar);
        TextView info = (TextView) findViewById(R.id.screen_info);
        avatar.setVisibility(View.VISIBLE);
        info.setVisibility(View.VISIBLE);
        // Without the extra, the avatar and info views are still made visible but stay unfilled.
        if (loginInfo != null) {
            manager.loadHeadIcon(avatar, loginInfo);
            info.setText(loginInfo.getNickname() + "\nID: " + loginInfo.getAccid());
        }
        Button logout = (Button) findViewById(R.id.screen_main_button);
        // The null checks run first, so a missing profile or accid counts as another user instead
        // of throwing. For example, profile accid "42" with manager accid "42" while online shows
        // the logout button.
        boolean self = loginInfo != null && manager.isOnLine()
                && loginInfo.getAccid() != null && loginInfo.getAccid().equals(manager.getAccid());
        if (self) {
            logout.setText(R.string.screen_logout);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout runs before finish, so the page closes only after the account is
                    // cleared.
                    manager.logout(getApplicationContext());
                    finish();
                }
            });
        } else {
            logout.setVisibility(View.GONE);
        }
    }
}
