/*
 * Builds the URL for the commission page and the title that the integral page base displays.
 */
package com.cyralin.eastfirst.common.view.activity;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastnews.R;

/**
 * 邀请好友奖励（分成）页：打开当前账号的分成页面
 */
public class InviteRewardsActivity extends IntegralActivity {

    @Override
    protected int titleRes() {
        return R.string.screen_title_invite_rewards;
    }

    @Override
    protected String defaultUrl() {
        AccountManager manager = AccountManager.getInstance(getApplicationContext());
        // An offline user gets an empty id, so the URL ends in "?accid=" with no value.
        String accid = manager.isOnLine() ? manager.getAccid() : "";
        return ApiUrls.commissionUrl + "?accid=" + accid;
    }
}
