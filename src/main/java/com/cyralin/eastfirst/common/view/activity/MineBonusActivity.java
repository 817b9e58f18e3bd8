/*
 * Runs a wallet screen that lists bonus detail records through a BonusAdapter, which also receives
 * the account's bonus figures and a source id. On start it issues three independent asynchronous
 * requests: bonus figures, bonus history for the source id, and one page of bonus details. Each
 * request method clears its own loaded flag, and its callback sets that flag and calls
 * refreshAdapter. refreshAdapter rebuilds the adapter and, once all three flags are true, closes
 * the loading dialog and may play a falling-flake animation. The shared fields page and bonusType
 * drive paging and the income/outgoing filter, and adapter callbacks change them before requesting
 * again.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.common.data.http.callback.DialogResponseCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusDetailFetcher;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusFetcher;
import com.cyralin.eastfirst.common.domain.interactor.helper.BonusHistoryFetcher;
import com.cyralin.eastfirst.common.domain.model.BonusDetailInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.presentation.adapter.BonusAdapter;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.FlakeView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.config.ApiConstants;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.config.UrlConstants;
import com.cyralin.eastfirst.utils.analytics.PayRequester;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;
import com.stats.agent.PageStatistics;

import java.util.ArrayList;
import java.util.List;

public class MineBonusActivity extends BaseActivity implements View.OnClickListener{

    ListView listView;
    BonusAdapter adapter;
    List<BonusDetailInfo> bonusList;
    /**
     * Holds -1 until the history request succeeds, and is set back to -1 on every history failure,
     * so each new adapter always gets some source id.
     */
    String sourceId = "-1";

    View contentOnSearch;
    ImageView imgOnSearch;
    TextView textOnSearch;

    private TitleBar titleBar;
    private String accountId;
    private WProgressDialogWithNoBg progressDialog;
    /**
     * Volatile because the withdraw thread writes it while the click handler reads it on the UI
     * thread.
     */
    private volatile boolean isWithdrawing;
    private LoginInfo loginInfo ;
    private FlakeView flakeView;
    private RelativeLayout rootView;
    /**
     * Copied from loginInfo so the delayed runnable can still show the amount three seconds later.
     */
    private int readBonus = 0;
    /**
     * Built during activity construction on the main thread, so runnables posted here run on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * refreshAdapter finishes loading only when all three flags are true, which happens after each
     * matching callback has reported.
     */
    boolean sourceIdLoaded = false;
    boolean bonusListLoaded = false;
    boolean loginInfoLoaded = false;
    /**
     * One-based page index: load-more raises it, a filter change resets it to 1, and some
     * load-more failures step it back.
     */
    int page = 1;
    /**
     * Set to 1 by radio_income and 2 by radio_out, then sent with each detail request.
     */
    int bonusType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with the night or
        // day style.
        if(BaseApplication.isNightMode){
            setTheme(R.style.night_bonus);
        } else {
            setTheme(R.style.day_bonus);
        }
        setContentView(R.layout.activity_bonus);
        // Created early but attached to rootView only when the animation actually plays.
        flakeView = new FlakeView(this);
        AppUtils.setTranslucentStatusBar(this);
        // Order matters: initData supplies accountId and bonusList, initViews creates rootView and
        // the adapter, and only then may loadData start requests whose callbacks use them.
        initData();
        initViews();
        loadData();

    }

    private void initData() {
        accountId = AccountManager.getInstance(this).getAccid();
        bonusList = new ArrayList<>();
    }

    private void loadData() {
        // Shows the dialog first, then starts all three requests without waiting for any of them.
        updateLoadState(0);
        requestLoginInfo();
        requestSourceId();
        // Neither load-more nor filter change, so success goes through refreshAdapter, the only
        // list path that can complete loading.
        requestBonusList(false, false);
    }

    // 0: loading started, 1: a request failed, 2: all requests finished
    private void updateLoadState(int status) {
        // Any other status value falls through and does nothing.
        switch (status) {
            case 0:
                showLoading();
                break;
            case 1:
                dismissLoadingOnFail();
                break;
            case 2:
                dismissLoading();
                showBonusAnimation();
                break;
        }
    }

    // Shows the falling flakes and the reward toast at most once per day
    private void showBonusAnimation() {
        try {
            // Casting to int drops any fraction. If the call throws, readBonus keeps its earlier
            // value.
            readBonus = (int) loginInfo.getYesterdayreadbonus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String time = AppUtils.formatDate(System.currentTimeMillis());
        String lastTime = PreferenceUtils.getString(AppUtils.getContext(), "last_show_bonus_anima_time", "");
        // The formatted date for now must sort after the stored one. Because the date is stored as
        // soon as the animation starts, later calls on the same date compare equal and skip it.
        if(readBonus > 0 && time.compareTo(lastTime) > 0) {
            DisplayMetrics dm = AppUtils.getDisplayMetrics(AppUtils.getContext());
            // Thirty-two flakes fill the full width and the top half of the height, e.g. a
            // 1080x1920 display gives a 1080x960 area.
            flakeView.addFlakes(32);
            rootView.addView(flakeView, dm.widthPixels, dm.heightPixels / 2);
            if (Build.VERSION.SDK_INT >= 11) {
                // setLayerType exists only from API 11, hence the guard.
                flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            PreferenceUtils.putString(AppUtils.getContext(), "last_show_bonus_anima_time", time);
            // After 3000 ms the flakes are removed, and the toast with "+readBonus" appears only
            // when AppConfig.isAuditMode() is false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removing the view here ends the flakes. The toast then reports the saved
                    // readBonus with a plus sign.
                    rootView.removeView(flakeView);
                    if(!AppConfig.isAuditMode()) {
                        MToast.showToastWithImageHorizontal(AppUtils.getContext(), AppUtils.getString(R.string.task_center_task4),  "+" +readBonus, R.drawable.notice_gold, 0);
                    }
                }
            }, 3000);
        }
    }

    private void showLoading() {
        // Each call creates a fresh dialog and replaces the reference, so a reload from
        // onActivityResult gets its own dialog.
        progressDialog = WProgressDialogWithNoBg.createDialog(this);
        progressDialog.show();
    }

    /**
     * Called on full completion. It shares its body with the failure path but is kept as a
     * separate entry point.
     */
    private void dismissLoading() {
        progressDialog.dismiss();
    }

    private void dismissLoadingOnFail() {
        progressDialog.dismiss();
    }


    @Override
    public void onResume(){
        super.onResume();
        // Publishes this screen as the app-wide current activity every time it returns to the
        // foreground.
        BaseApplication.currentActivity = this;

        PageStatistics.onPageResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();

        PageStatistics.onPagePause(this);
    }

    private void initTitleBar() {

        titleBar = (TitleBar)findViewById(R.id.titleBar);
        if(BaseApplication.isNightMode){
            titleBar.setBackgroundColor(AppUtils.getColor(R.color.layout_bg_night_color));
            titleBar.setLeftImgBtnImg(R.drawable.back_title_night);
            titleBar.setLeftImgBtnTextColor(AppUtils.getColor(R.color.text_night_color_one));
            titleBar.setTitelTextColor(AppUtils.getColor(R.color.text_night_color_one));
        } else {
            titleBar.setBackgroundColor(AppUtils.getColor(R.color.red_color));
            titleBar.setLeftImgBtnImg(R.drawable.back_white_day);
            titleBar.setLeftImgBtnTextColor(AppUtils.getColor(R.color.partlayout_background));
            titleBar.setTitelTextColor(AppUtils.getColor(R.color.partlayout_background));
        }

        titleBar.setTitelText(getString(R.string.myWallent));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                // Routes the title bar's back button through onBackPressed, so it behaves like the
                // system back key.
                onBackPressed();
            }
        });
        titleBar.showBottomDivider(false);
    }

    private void initViews() {
        initTitleBar();

        contentOnSearch = findViewById(R.id.content_onsearch);
        textOnSearch = (TextView) findViewById(R.id.text_onsearch);
        imgOnSearch = (ImageView)findViewById(R.id.img_onsearch);
        listView = (ListView) findViewById(R.id.listview);
        rootView = (RelativeLayout)findViewById(R.id.root_view);

        // A placeholder with bonus values of -1 until data arrives. LoginInfoCallback later
        // changes this same object in place, and every adapter built later is handed it.
        loginInfo = new LoginInfo();
        loginInfo.setBonus(-1);
        loginInfo.setYesterdaybonus(-1);
        // This first adapter has no load-more or item-click listeners; refreshAdapter attaches
        // them to each adapter it builds.
        adapter = new BonusAdapter(MineBonusActivity.this, sourceId, loginInfo, bonusList);
        listView.setAdapter(adapter);

    }

    private void requestBonusList(boolean loadMore, boolean filterChanged) {
        // The callback gets a null dialog, so this request does not drive the screen's loading
        // dialog itself.
        new BonusDetailFetcher().fetchBonusDetails(this, accountId, bonusType, page, new BonusListCallback(this, loadMore, filterChanged, null));
        // The flag is cleared only after the request is started, so a filter change or load-more
        // also blocks completion until it returns.
        bonusListLoaded = false;
    }

    class BonusListCallback extends DialogResponseCallback {
        boolean isLoadMore;
        boolean isFilterChanged;
        public BonusListCallback(Context context, boolean loadMore, boolean filterChanged, Dialog dialog){
            super(context, dialog);
            isLoadMore = loadMore;
            isFilterChanged = filterChanged;
        }

        @Override
        public boolean OnSucess(Object object) {
            bonusListLoaded = true;
            // The result replaces bonusList outright. Load-more passes false and a filter change
            // passes true to updateData; neither rebuilds the adapter.
            bonusList = (List<BonusDetailInfo>) object;
            boolean flag = false;
            if (isLoadMore) {
                adapter.updateData(bonusList, flag);
            } else if(isFilterChanged) {
                flag = true;
                adapter.updateData(bonusList, flag);
            } else {
                refreshAdapter();
            }
            return super.OnSucess(object);
        }

        @Override
        public boolean onError() {
            boolean flag;
            // A failed filter change empties the list and pushes the empty list through updateData
            // as a filter change would.
            if (isFilterChanged) {
                bonusList.clear();
                adapter.updateData(bonusList, true);
                flag = super.onError();
            } else {
                if (isLoadMore) {
                    // Undoes the increment from onLoadMore, so the next scroll asks for the same
                    // page again.
                    page--;
                }
                // Here isFilterChanged is already false, so this holds only for the initial load,
                // whose failure closes the dialog.
                if (!isLoadMore&&!isFilterChanged){
                    updateLoadState(1);
                }
                flag = super.onError();
            }
            return flag;
        }

        @Override
        public boolean onError(int errorCode) {
            boolean flag;
            if (isFilterChanged) {
                bonusList.clear();
                adapter.updateData(bonusList, true);
                flag = super.onError(errorCode);
            } else {
                if (!isLoadMore&&!isFilterChanged){
                    updateLoadState(1);
                }
                flag = super.onError(errorCode);
            }
            return flag;
        }

        @Override
        public boolean onNotWorkError() {
            boolean flag;
            if (isFilterChanged) {
                bonusList.clear();
                adapter.updateData(bonusList, true);
                flag = super.onNotWorkError();
            } else {
                if (isLoadMore) {
                    page--;
                }
                if (!isLoadMore&&!isFilterChanged){
                    updateLoadState(1);
                }
                flag = super.onNotWorkError();
            }
            return flag;
        }
    }


    @Override
    public void onClick(View view) {
        // Only the rule id is handled here; other ids are ignored.
        switch (view.getId()) {
            case R.id.bonus_item_rule:
                openIntegralPage(UrlConstants.integralRuleUrl);
                break;
        }
    }
    private void requestSourceId() {
        // The result becomes the source id for the adapter; as with the other requests, no dialog
        // is passed.
        new BonusHistoryFetcher().fetchBonusHistory(this, accountId, new SourceIdCallback(this, null));
        sourceIdLoaded = false;
    }

    class SourceIdCallback extends DialogResponseCallback {
        public SourceIdCallback(Context context, Dialog dialog){
            super(context, dialog);
        }

        @Override
        public boolean OnSucess(Object object) {
            sourceIdLoaded = true;
            // Whatever object is returned is turned into text with toString.
            sourceId = object.toString();
            refreshAdapter();
            return super.OnSucess(object);
        }

        @Override
        public boolean onError(String errorMsg) {
            // Every failure variant still marks the request as done, so a history failure cannot
            // block the all-loaded check.
            sourceIdLoaded = true;
            sourceId = "-1";
            refreshAdapter();
            return super.onError(errorMsg);
        }

        @Override
        public boolean onError() {
            sourceIdLoaded = true;
            sourceId = "-1";
            refreshAdapter();
            return super.onError();
        }

        @Override
        public boolean onError(int errorCode) {
            sourceIdLoaded = true;
            sourceId = "-1";
            refreshAdapter();
            return super.onError(errorCode);
        }

        @Override
        public boolean onNotWorkError() {
            sourceIdLoaded = true;
            sourceId = "-1";
            refreshAdapter();
            return super.onNotWorkError();
        }
    }

    private void requestLoginInfo() {
        // Sends the current login info and gets back bonus totals, which LoginInfoCallback copies
        // into the shared loginInfo.
        new BonusFetcher().fetchBonus(this, AccountManager.getInstance(this).getCurrentLoginInfo(this), new LoginInfoCallback(this, null));
        loginInfoLoaded = false;
    }

    class LoginInfoCallback extends DialogResponseCallback {
        public LoginInfoCallback(Context context, Dialog dialog){
            super(context, dialog);
        }

        @Override
        public boolean OnSucess(Object object) {
            // Only a LoginInfo result copies the three values and sets the flag. Any other result
            // type leaves loginInfoLoaded false.
            if(object instanceof LoginInfo) {
                LoginInfo info = (LoginInfo) object;
                loginInfo.setBonus(info.getBonus());
                loginInfo.setYesterdaybonus(info.getYesterdaybonus());
                loginInfo.setYesterdayreadbonus(info.getYesterdayreadbonus());
                loginInfoLoaded = true;
                refreshAdapter();
            }
            return super.OnSucess();
        }

        @Override
        public boolean onError(String errorMsg) {
            // Every failure of this request closes the dialog with status 1 and leaves
            // loginInfoLoaded false.
            updateLoadState(1);
            return super.onError(errorMsg);
        }

        @Override
        public boolean onError() {
            updateLoadState(1);
            return super.onError();
        }

        @Override
        public boolean onError(int errorCode) {
            updateLoadState(1);
            return super.onError(errorCode);
        }

        @Override
        public boolean onNotWorkError() {
            updateLoadState(1);
            return super.onNotWorkError();
        }
    }

    private void openIntegralPage(String url) {
        // Opens the rule page in IntegralActivity, tagged with the bonus source and the given url,
        // sliding in from the right.
        Intent intent = new Intent(this, IntegralActivity.class);
        intent.putExtra("source", IntegralActivity.SOURCE_BONUS);
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    private void refreshAdapter() {

        // Each call builds a new adapter from the current sourceId, loginInfo and bonusList, so
        // both listeners must be attached again every time.
        adapter = new BonusAdapter(MineBonusActivity.this, sourceId, loginInfo, bonusList);
        adapter.setLoadMoreListener(new BonusLoadMoreListener());
        adapter.setItemClickListener(new ItemClickHandler());
        listView.setAdapter(adapter);
        // The last of the three requests to succeed triggers state 2. After that, any further call
        // here repeats state 2, and only the stored date stops the animation from replaying.
        if (sourceIdLoaded && bonusListLoaded && loginInfoLoaded) {
            Log.e("tag", "====>notify");
            updateLoadState(2);
        }
    }

    class BonusLoadMoreListener implements NewsSearchAdapter.LoadMoreListener {
        @Override
        public void onLoadMore() {
            // The page is raised before the request; the failure handlers step it back for
            // load-more.
            page++;
            requestBonusList(true, false);
        }
    }

    class ItemClickHandler implements ItemClickListener {

        @Override
        public void onClick(View view, Object data) {
            Intent intent;
            // The adapter passes a view id as data, which is unboxed to int here.
            switch ((int)data) {
                case R.id.radio_income:
                    ClickLog.report("74", "1");
                    bonusType = 1;
                    // A filter switch starts again from page 1 and requests with filterChanged
                    // set, so success goes through updateData rather than a rebuild.
                    page = 1;
                    requestBonusList(false, true);
                    break;
                case R.id.radio_out:
                    ClickLog.report("74", "2");
                    bonusType = 2;
                    page = 1;
                    requestBonusList(false, true);
                    break;
                case R.id.bonus_item_rule:
                    ClickLog.report("73", null);
                    MineBonusActivity.this.openIntegralPage(UrlConstants.integralRuleUrl);
                    break;
                case R.id.bonus_item_invite_friends:
                    ClickLog.report("105", null);
                    intent = new Intent(MineBonusActivity.this, InviteRewardsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.withdraw_money:
                    // A tap while a withdrawal is still in progress is ignored.
                    if (isWithdrawing) {
                        return;
                    } else {
                        isWithdrawing = true;
                        new Thread() {
                            @Override
                            public void run() {
                                PayRequester payRequester = new PayRequester(MineBonusActivity.this);
                                // The flag takes withdraw's return value, so whether later taps
                                // are allowed depends on that result. The same number 50 is the
                                // request code checked in onActivityResult.
                                isWithdrawing = payRequester.withdraw(ApiConstants.WITHDRAW_URL, 50);
                            }
                        }.start();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 50 runs loadData again: a new dialog and all three requests.
        if (requestCode == 50) {
            loadData();
        }
    }

    @Override
    protected void onDestroy(){
        // Dismissing a dialog that is still showing avoids leaking its window when the activity is
        // destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Detaches the flakes in case the activity ends before the three-second runnable has
        // removed them.
        rootView.removeView(flakeView);
        super.onDestroy();
    }
}
