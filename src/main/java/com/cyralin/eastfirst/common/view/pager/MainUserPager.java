/*
 * Hosts a MainUserPage inside the pager's content frame and keeps it current from two directions:
 * the activity calls the public forwarding methods, and NotifyCenter notifications arrive through
 * update. The page is created on the first initData call, so every forwarding method checks for
 * null and does nothing before that. One notification code opens a one-time dialog whose title and
 * link come from a JSON string in preferences and whose showing is gated by a preference flag.
 */
package com.cyralin.eastfirst.common.view.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
import com.cyralin.eastfirst.common.domain.interactor.messaging.DailyTaskManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.widget.BasePager;
import com.cyralin.eastfirst.common.view.widget.MainUserPage;
import com.cyralin.eastfirst.common.view.widget.dialog.StandardDialog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUserPager extends BasePager implements Observer {
    private MainUserPage userPage;
    private ArrayList<TitleInfo> titles;
    private Activity activity;
    /**
     * Kept in a field because the dialog's button callback reads it after showContrilDialog
     * returns, and a later call whose config lacks a url leaves the earlier value in place.
     */
    private String linkUrl;

    public MainUserPager(Activity activity) {
        super(activity);
        this.activity = activity;
        // Because the observer is registered here, update can run before initData has created the
        // page, which is why update checks userPage for null.
        NotifyCenter.getInstance().addObserver(this);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initData() {
        super.initData();
        // Later calls reuse the existing page instead of adding a second view to fl_content, but
        // they still re-run init with the channels selected at that moment.
        if (userPage == null) {
            userPage = new MainUserPage(activity);
            fl_content.addView(userPage);
        }
        // The cast requires getSelectedChannels to return an ArrayList, and any other List type
        // throws ClassCastException here.
        titles = (ArrayList<TitleInfo>) ChannelManager.getInstance(activity).getSelectedChannels();
        userPage.init(titles);
        AccountManager accountManager = AccountManager.getInstance(activity);
        LoginInfo loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
        // Bonus data is fetched only for a signed-in account.
        if (accountManager.isOnLine()) {
            new BonusFetcher().fetchBonusWithFlag(AppUtils.getContext(), loginInfo, false);
        }
        userPage.updateView();
        // A failure while attaching the daily-task listener is printed and swallowed so that the
        // rest of the page still works.
        try {
            DailyTaskManager.getInstance().setListener(activity, userPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumePage() {
        if (userPage != null) {
            userPage.onResume();
        }
    }


    /**
     * 刷新夜间模式
     */
    public void refreshNightMode() {
        if (userPage != null) {
            userPage.updateNightView();
        }
    }

    public void requestBonus() {
        if (userPage != null) {
            userPage.requestBonus();
        }
    }

    /**
     * 刷新个人中心红点状态
     */
    public void refreshRedPoint() {
        if (userPage != null) {
            userPage.updateRedPoint();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof NotifyMsgEntity) {
            NotifyMsgEntity notifyMsgEntity = (NotifyMsgEntity) arg;
            // Codes 0, 2, 3 and 8, and any code of 50 or more, redraw the page. Code 6 only opens
            // the dialog, and all other codes are ignored.
            switch (notifyMsgEntity.getCode()) {
                case 0:
                case 2:
                case 3:
                case 8:
                    if (userPage != null) {
                        userPage.updateView();
                    }
                    break;
                case 6:
                    showContrilDialog();
                    break;
            }

            if (notifyMsgEntity.getCode() >= 50) {
                if (userPage != null) {
                    userPage.updateView();
                }
            }
        }
    }


    /**
     * 隐藏福袋提示框
     */
    public void hideLuckyBagPrompt() {
        if (userPage != null){
            userPage.hidenLucklyBagPrompt();
        }
    }

    private void showContrilDialog() {
        // The dialog shows only while the flag is true. A missing or unparsable config still shows
        // it, but with a null title.
        boolean dialog = PreferenceUtils.getBoolean(AppUtils.getContext(), "contril_dialog", false);
        String str = PreferenceUtils.getString(AppUtils.getContext(), "config", (String) null);
        String title=null;
        if (dialog) {
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.has("title"))
                        title = object.getString("title");
                    if (object.has("url"))
                        linkUrl = object.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            StandardDialog standardDialog = new StandardDialog(activity);
            standardDialog.getmTitleView().setText(title);
            standardDialog.getmLoginView().setText("去看看");
            standardDialog.getmCancelView().setText("取消");
            standardDialog.setOnDialogListener(new StandardDialog.OnDialogListener() {
                @Override
                public void OnLogin() {
                    AccountManager manager = AccountManager.getInstance(AppUtils.getContext());
                    String url = linkUrl;
                    // The account name is appended as a query parameter only when the account is
                    // signed in and a url exists, so url x for account a becomes x?accountname=a.
                    // Otherwise the url is passed on as it is, possibly null.
                    if (manager.isOnLine() && url != null) {
                        LoginInfo loginInfo = manager.getCurrentLoginInfo(AppUtils.getContext());
                        String account = loginInfo.getAccount();
                        url = url + "?accountname=" + account;
                    }
                    Intent intent = new Intent(AppUtils.getContext(), IntegralActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("source", IntegralActivity.SOURCE_DIALOG);
                    activity.startActivity(intent);
                }

                @Override
                public void OnCancel() {

                }
            });
            standardDialog.show();
            // 标记已弹出，不再重复显示
            PreferenceUtils.putBoolean(AppUtils.getContext(), "contril_dialog", false);
        }
    }
}
