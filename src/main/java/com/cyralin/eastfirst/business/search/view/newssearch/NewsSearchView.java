/*
 * A LinearLayout that serves as the view side of a news search screen: the constructor inflates
 * the layout and builds a SearchPresenter, and setup() must run next because it loads the history,
 * finds every child view and attaches the listeners that the other methods use. showError(int) is
 * the central state switch that toggles the history, hot-word, news-list, catalog and
 * loading/error panels. Loading and error images are decoded on a worker thread and posted back
 * through a Handler that drops any message whose sequence number no longer matches loadingSeq.
 * Typing filters the catalog list, and submitting a keyword goes through doSearch to the
 * presenter. The SearchContract.View callbacks (showSearchResult, setLoading, showHotkeys,
 * showCatalogs) then redraw the panels.
 */
package com.cyralin.eastfirst.business.search.view.newssearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.newsdetail.domain.helper.preload.PreloadController;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.business.search.adapter.CatalogSearchAdapter;
import com.cyralin.eastfirst.business.search.adapter.HotWordsAdapter;
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.business.search.adapter.SearchHistoryAdapter;
import com.cyralin.eastfirst.business.search.adapter.SubscribeAdapter;
import com.cyralin.eastfirst.business.search.contract.SearchContract;
import com.cyralin.eastfirst.business.search.presenter.SearchPresenter;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubScribtActivity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.ObservableScrollListener;
import com.cyralin.eastfirst.common.view.activity.IntegralActivity;
import com.cyralin.eastfirst.common.view.widget.BasePreLoadListview;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.ObservableScrollView;
import com.cyralin.eastfirst.common.view.widget.OtherGridView;
import com.cyralin.eastfirst.config.AppConfig;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.CatalogCache;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 搜索页面视图
 */
@SuppressLint("NewApi")
public class NewsSearchView extends LinearLayout implements SearchContract.View, Observer {

    /**
     * Kept from the constructor and used to reach the keyboard service and to build the catalog
     * adapter.
     */
    private Context context;

    private RelativeLayout searchContainer;
    private EditText searchInput;
    private ImageView clearButton;
    /**
     * Its label also acts as state: the click handler searches when the text is "搜索" and clears
     * when it is anything else. A button passed to setSearchBtn before setup is replaced, because
     * initViews looks this field up again.
     */
    private TextView searchButton;//搜索键
    public ImageView backButton;

    // 最热话题相关view
    private TextView hotsubTitle;
    private OtherGridView hotKeysGrid;// 热词
    private LinearLayout hotsubContent;
    private ListView hotKeysList;
    private BasePreLoadListview newsListView;

    // 历史搜索相关View
    private ListView historyList;
    private TextView clearHistoryText;
    private View historyContent;
    private TextView historyTitle;
    private ImageView clearHistoryIcon;
    private ObservableScrollView contentScrollView;
    private ListView catalogListView;

    private View historyLine;
    private View hotsubLine;

    //顶部的搜索bar
    private View searchBar;
    //顶部的分割线
    private View titleBarDivider;
    private View rootLayout;
    //顶部的statusBar
    private View statusBar;

    //错误提示界面
    private View errorLayout;
    private View onSearchLayout;//正在加载->动画

    //error 提示
    private TextView errorText;

    private View onSearchContent;
    private ImageView onSearchImage;
    private TextView onSearchText;

    private View errorGap;
    private ImageView errorImage;

    /**
     * Topic list adapter for pageMode 1, built over allTitles and subscribedTitles.
     */
    private SubscribeAdapter titleAdapter;

    private NewsSearchAdapter newsAdapter;

    /**
     * Only showRecommend fills this, copying every entry of allTitles in pageMode 1. showHotkeys
     * only checks whether it is empty.
     */
    private List<TitleInfo> selectedTitles;
    /**
     * Taken from ChannelManager in setup, before initViews hands it to the adapters.
     */
    private List<TitleInfo> allTitles;
    private List<TitleInfo> subscribedTitles;
    private List<SubscribtCatalogInfo> catalogs;

    /**
     * 来源类型
     */
    private int sourceType;

    /**
     * 界面模式 0:热词搜索;1:推荐话题
     */
    private int pageMode;

    /**
     * Built in initViews over searchHistory and rebound through setHistory whenever the list may
     * have changed.
     */
    private SearchHistoryAdapter historyAdapter;
    private HotWordsAdapter hotkeyAdapter;
    /**
     * 历史搜索关键字
     */
    public List<String> searchHistory;

    /**
     * Created empty in loadSearchData and passed to HotWordsAdapter. showHotkeys(List) refills it
     * in place with clear/addAll instead of assigning a new list, so the reference handed to the
     * adapter is the one that changes.
     */
    private List<String> hotkeyWords;

    /**
     * The query that doSearch sends. It is set from the trimmed input by readKeyword, or directly
     * by history, hot-word and setToSearch calls.
     */
    public String keyword = "";
    private boolean typing = false;
    private NewsSearchInfo newsSearchInfo;
    private TitleInfo category;
    /**
     * Empty until setCatagory runs. While it is non-empty, showHotkeys always hides the hot-word
     * panel.
     */
    private String categoryType = "";

    private SearchPresenter presenter;

    /**
     * Set true just before presenter.search and back to false in setLoading.
     */
    boolean requesting = false;
    public CatalogSearchAdapter catalogAdapter;
    /**
     * True from doSearch until the search is cleared or cancelled. setLoading only changes the
     * screen while this is true.
     */
    public boolean searching = false;

    /**
     * Ensures the soft keyboard is forced open on the first initViews call only.
     */
    private boolean firstFocus = true;
    /**
     * Created once, then rebound to each new news adapter's list in showNewsList.
     */
    private PreloadController<NewsSearchInfo.NewsData> listHelper;

    /**
     * Increases with every shown loading, error or empty state; only the latest image task is applied.
     */
    private int loadingSeq = 0;

    /**
     * Receives the row position as the object. A tap on the X icon removes that entry; a tap
     * anywhere else searches the entry's text.
     */
    ItemClickListener historyClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, Object object) {
            int position = (Integer) object;
            if (view.getId() == R.id.iv_history) {//点击X符号删除当前的
                // The entry is removed first so that resetSearchHistory rebinds and saves the
                // shorter list. showError(0) then re-checks the list, so the history section hides
                // once the last entry is gone.
                searchHistory.remove(position);
                resetSearchHistory();
                showError(0);
            } else {
                ClickLog.report("60", null);
                // setText below also fires the TextWatcher, which briefly switches to the catalog
                // state before doSearch replaces it with the loading state.
                keyword = searchHistory.get(position);
                searchInput.setText(keyword);
                setKeyword(keyword);
                doSearch(false);
            }
        }
    };

    /**
     * Any scroll of the content area dismisses the soft keyboard.
     */
    private ObservableScrollListener scrollViewListener = new ObservableScrollListener() {
        @Override
        public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
            hideKeyboard();
        }
    };

    /**
     * Attached to both the news list and the catalog list, so a scroll-state change in either one
     * hides the keyboard.
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            hideKeyboard();
        }
    };

    /**
     * Only the layout and the presenter exist after construction. Child views stay null until
     * setup() runs initViews.
     */
    public NewsSearchView(Context context) {
        super(context);
        this.context = context;
        ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_newssearch, this, true);
        presenter = new SearchPresenter(this, 0);
        presenter.start();
        // Registration is repeated in onAttachedToWindow, so the view registers again after a
        // detach and re-attach.
        NotifyCenter.getInstance().addObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotifyCenter.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the base detach so that no notification reaches a view that is
        // leaving the window.
        NotifyCenter.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    /**
     * Needs setup() first: it clears searchHistory and calls showError, which both touch fields
     * set there, and tt must be non-null. Because the history is now empty, state 0 hides the
     * history section.
     */
    public void setCatagory(TitleInfo tt) {
        category = tt;
        categoryType = tt.getType();
        searchHistory.clear();
        showError(0);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {

    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(NewsSearchView.this.getWindowToken(), 0);
    }

    /**
     * 隐藏顶部搜索bar
     */
    public void hideSearchBar() {
        // Needs initViews to have run, since searchBar is assigned there.
        searchBar.setVisibility(GONE);
    }

    /**
     * @param sourceType: 来源类型
     * @param pageMode:   0:热词搜索;1:推荐话题
     */
    public void setup(int sourceType, int pageMode) {
        // The order matters. loadSearchData creates searchHistory and hotkeyWords, which initViews
        // passes to its adapters, and bindListeners attaches handlers to views that initViews
        // finds.
        this.sourceType = sourceType;
        this.pageMode = pageMode;
        ChannelManager channelManager = ChannelManager.getInstance(getContext());
        subscribedTitles = channelManager.getSelectedChannels();
        allTitles = channelManager.getAvailableChannels();
        // The history and hot-word lists must exist before initViews builds adapters over them.
        loadSearchData();
        initViews();
        bindListeners();
    }

    /**
     * Swaps the click target only if called after setup, because initViews reassigns this field
     * from the layout.
     */
    public void setSearchBtn(TextView btn) {
        searchButton = btn;
    }


    /**
     * 隐藏statuBar
     */
    public void hideStatusBar() {
        // Needs initViews first, since statusBar is found there.
        statusBar.setVisibility(GONE);
    }

    @SuppressLint("NewApi")
    public void initViews() {
        // The placeholder is sized to the full screen width and the system status-bar height. The
        // existing params object is edited in place.
        statusBar = findViewById(R.id.statusbar);
        ViewGroup.LayoutParams param = statusBar.getLayoutParams();
        param.width = ScreenUtils.getScreenWidth(context);
        param.height = ScreenUtils.getStatusBarHeight(context);

        updateStatusBar();

        titleBarDivider = findViewById(R.id.title_bar_divider);
        rootLayout = findViewById(R.id.ll_root);
        searchBar = findViewById(com.cyralin.eastnews.R.id.search_bar);
        hotsubTitle = (TextView) findViewById(R.id.tv_hotsub);
        clearButton = (ImageView) findViewById(R.id.btn_clear);
        clearHistoryText = (TextView) findViewById(R.id.tv_clearHistory);
        historyTitle = (TextView) findViewById(R.id.tv_history);
        searchButton = (TextView) findViewById(R.id.btn_search);
        searchInput = (EditText) findViewById(R.id.edit_search);
        // Clearing the text here fires no TextWatcher, because bindListeners has not attached one
        // yet.
        searchInput.setText("");
        errorGap = findViewById(R.id.errorGap);
        errorLayout = findViewById(R.id.rl_onsearcherror);
        onSearchLayout = findViewById(R.id.ll_onsearch);
        errorImage = (ImageView) findViewById(R.id.img_onsearcherror);
        errorText = (TextView) findViewById(R.id.text_onsearcherror);
        searchContainer = (RelativeLayout) findViewById(R.id.rl_search);
        onSearchContent = findViewById(R.id.content_onsearch);
        onSearchImage = (ImageView) findViewById(R.id.img_onsearch);
        onSearchText = (TextView) findViewById(R.id.text_onsearch);
        historyLine = findViewById(R.id.line_history);
        hotsubLine = findViewById(R.id.line_hotsub);
        historyList = (ListView) findViewById(R.id.layout_history);
        historyContent = findViewById(R.id.content_history);
        clearHistoryIcon = (ImageView) findViewById(R.id.clear_history);
        historyAdapter = new SearchHistoryAdapter(getContext(), searchHistory);
        historyAdapter.setClickListener(historyClickListener);
        historyList.setAdapter(historyAdapter);
        hotKeysList = (ListView) findViewById(R.id.list_hotkeys);
        hotsubContent = (LinearLayout) findViewById(R.id.content_hotsub);
        hotKeysGrid = (OtherGridView) findViewById(R.id.gridview_hotkeys);
        // Hot-word mode shows the grid. From sourceType 0 it also gives the error panel a 150dp
        // height, and for other sources it hides the gap view. Topic mode (1) shows the list
        // instead.
        if (pageMode == 0) {
            hotsubTitle.setText(R.string.hotsearch);
            hotKeysGrid.setVisibility(VISIBLE);
            hotKeysList.setVisibility(GONE);
            if (sourceType == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, AppUtils.dp2px(150));
                errorLayout.setLayoutParams(params);
            } else {
                errorGap.setVisibility(GONE);
            }
        } else {//推荐话题
            hotKeysGrid.setVisibility(GONE);
            hotKeysList.setVisibility(VISIBLE);
        }
        selectedTitles = new ArrayList<>();
        // Both adapters are always built, and both use HotkeyClickListener, so tapping a topic row
        // also searches the text of that row's object.
        titleAdapter = new SubscribeAdapter(getContext(), allTitles, subscribedTitles, hotKeysList);
        titleAdapter.setClickListener(new HotkeyClickListener());
        hotKeysList.setAdapter(titleAdapter);
        hotkeyAdapter = new HotWordsAdapter(getContext(), hotkeyWords);
        hotkeyAdapter.setClickListener(new HotkeyClickListener());
        hotKeysGrid.setAdapter(hotkeyAdapter);
        newsListView = (BasePreLoadListview) findViewById(R.id.listview_news);
        newsListView.setOnScrollListener(listScrollListener);
        contentScrollView = (ObservableScrollView) findViewById(R.id.scrollview_content);
        contentScrollView.setScrollViewListener(scrollViewListener);

        catalogListView = (ListView) findViewById(R.id.listview_catalog);
        catalogListView.setOnScrollListener(listScrollListener);

        initExtras();
        backButton = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
        // The keyboard is forced open only once, only in hot-word mode, and never when sourceType
        // is 4.
        if (firstFocus && pageMode == 0 && sourceType != 4) {
            ((InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            firstFocus = false;
        }
        // The first state shown is history only: the loading panel, news list and catalog are
        // hidden.
        showError(0);
    }

    /**
     * 应用夜间模式
     */
    public void applyTheme() {
        // Reads BaseApplication.isNightMode and needs initViews to have run, since it touches
        // views found there. The hot-topic backgrounds are only set in pageMode 1.
        if (BaseApplication.isNightMode) {
            //////////设置夜间模式相关UI///////////

            //根背景色
            rootLayout.setBackgroundResource(R.color.bg_news_night);

            //搜索bar
            searchBar.setBackgroundResource(R.color.main_red_night);

            //历史搜索分割线
            historyLine.setBackgroundResource(R.color.mine_line_night);
            //最热话题顶部线
            hotsubLine.setBackgroundResource(R.color.mine_line_night);
            //搜索font
            searchButton.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            //historyText
            historyTitle.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));

            if (pageMode == 1) {
                //最热话题条目背景色 同根背景色
                hotsubTitle.setBackgroundResource(R.color.bg_news_night);
                hotsubContent.setBackgroundResource(R.color.bg_news_night);
            }

            //最热话题font
            hotsubTitle.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));

            //清除历史条目背景色
            clearHistoryText.setBackgroundResource(R.color.night_sub_search_itemcolor);
            //清除历史图标
            clearHistoryIcon.setImageResource(R.drawable.icon_delete_night);

            //分割线
            errorGap.setBackgroundResource(R.color.night_sub_search_itemcolor);

            //搜索框背景
            searchContainer.setBackgroundResource(R.drawable.bg_search_sharp_night);
            //清除按钮图片
            clearButton.setImageResource(R.drawable.night_ic_clear);
            //输入框字体颜色
            searchInput.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));

            //标题栏分割线
            titleBarDivider.setVisibility(View.GONE);

            //返回箭头
            backButton.setImageResource(R.drawable.night_setting_back);

        } else {

            //////////还原日间模式相关UI///////////

            //根背景色
            rootLayout.setBackgroundResource(R.color.main_white_day);

            //搜索bar背景色
            searchBar.setBackgroundResource(R.color.color_19);
            //历史搜索分割线
            historyLine.setBackgroundResource(R.color.color_20);
            //最热话题顶部线
            hotsubLine.setBackgroundResource(R.color.mine_line_day);
            //搜索font
            searchButton.setTextColor(AppUtils.getColor(R.color.main_red_day));
            //historyText
            historyTitle.setTextColor(AppUtils.getColor(R.color.font_list_item_title1_day));
            hotsubTitle.setTextColor(AppUtils.getColor(R.color.font_list_item_title1_day));

            //分割线
            errorGap.setBackgroundResource(R.color.bg_clear_history);

            if (pageMode == 1) {
                //最热话题条目背景色
                hotsubTitle.setBackgroundResource(R.color.font_list_item_title1_day1);
                hotsubContent.setBackgroundResource(R.color.bg_news_day);
            }

            //清除历史条目背景色
            clearHistoryText.setBackgroundResource(R.color.bg_clear_history);
            //清除历史图标
            clearHistoryIcon.setImageResource(R.drawable.icon_delete);
            //搜索框背景
            searchContainer.setBackgroundResource(R.drawable.sub_search_sharp_day);
            //清除按钮图片
            clearButton.setImageResource(R.drawable.ic_clear);
            //输入框字体颜色
            searchInput.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));

            //标题栏分割线
            titleBarDivider.setVisibility(View.VISIBLE);

            //返回箭头
            backButton.setImageResource(R.drawable.setting_back_comment_detail);
        }

        // Each adapter that already exists is told to redraw, so list rows are rebuilt after the
        // theme switch. Adapters not yet created are skipped.
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }

        if (titleAdapter != null) {
            titleAdapter.notifyDataSetChanged();
        }

        if (hotkeyAdapter != null) {
            hotkeyAdapter.notifyDataSetChanged();
        }

        if (catalogAdapter != null) {
            catalogAdapter.notifyDataSetChanged();
        }

        updateStatusBar();
    }

    /**
     * On KitKat and later the placeholder is painted (night red, or black by day). On older
     * versions it is hidden.
     */
    private void updateStatusBar() {
        //4.4及以上的版本的 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (BaseApplication.isNightMode) {
                statusBar.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            } else {
                statusBar.setBackgroundColor(AppUtils.getColor(android.R.color.black));
            }

        } else {
            statusBar.setVisibility(GONE);
        }
    }

    /**
     * loadHistory must run before getHistoryKeys so the returned list holds the loaded entries.
     * Each call creates a new, empty hotkeyWords list.
     */
    public void loadSearchData() {
        hotkeyWords = new ArrayList<>();
        presenter.loadHistory();
        searchHistory = presenter.getHistoryKeys();
    }

    /**
     * In pageMode 1 every channel title is copied into selectedTitles and state 1 is shown. In
     * pageMode 0 the presenter is asked for hot words, and its reply arrives through
     * showHotkeys(List).
     */
    public void showRecommend() {
        if (pageMode == 1) {
            selectedTitles.clear();
            selectedTitles.addAll(allTitles);
            showError(1);
        } else {
            presenter.loadHotkeys();
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @param progress: 0:历史搜索; 1:热词; 2:初始状态; 3:新闻列表; 4:加载中; 5:网络错误; 6:无结果; 7:目录
     */
    @Override
    public void showError(int progress) {
        // Every state sets all four sections (loading panel, history, hot keys, news list,
        // catalog) so no earlier panel stays visible. States 4, 5 and 6 start an image task
        // through setLoadingState. The other states hide the loading panel without changing
        // loadingSeq.
        switch (progress) {
            case 0:
                setLoadingState(false, 4);
                showNewsList(false);
                showHistory(true);
                showCatalog(false);
                break;
            case 1:
                setLoadingState(false, 4);
                showNewsList(false);
                showHotkeys(true, true);
                showCatalog(false);
                break;
            case 2:
                setLoadingState(false, 4);
                showNewsList(false);
                // Source 5 starts with a blank body: neither history nor hot words are shown.
                if (sourceType == 5) {
                    showHistory(false);
                    showHotkeys(false, false);
                } else {
                    showHistory(true);
                    showHotkeys(true, false);
                }
                showCatalog(false);
                break;
            case 3:
                setLoadingState(false, 4);
                showHistory(false);
                showHotkeys(false, false);
                // showNewsList(true) builds a fresh adapter from the stored newsSearchInfo each
                // time this state is entered.
                showNewsList(true);
                showCatalog(false);
                break;
            case 4://加载中
                showHistory(false);
                showHotkeys(false, false);
                setLoadingState(true, 4);
                showNewsList(false);
                showCatalog(false);
                break;
            case 5://网络请求错误
                showHistory(false);
                setLoadingState(true, 5);
                // For errors, the hot words stay visible under the error panel unless sourceType
                // is 3 or 5 or the page is in topic mode. State 6 below uses the same rule.
                if (sourceType == 3
                        || pageMode == 1
                        || sourceType == 5) {
                    showHotkeys(false, false);
                } else {
                    showHotkeys(true, false);
                }
                showNewsList(false);
                showCatalog(false);
                break;
            case 6:
                showHistory(false);
                setLoadingState(true, 6);
                if (sourceType == 3
                        || pageMode == 1
                        || sourceType == 5) {
                    showHotkeys(false, false);
                } else {
                    showHotkeys(true, false);
                }
                showNewsList(false);
                showCatalog(false);
                break;
            case 7:
                setLoadingState(false, 4);
                showHistory(false);
                showHotkeys(false, false);
                showNewsList(false);
                showCatalog(true);
                break;
            default:
                break;
        }
    }

    /**
     * Hiding only collapses the container. Showing starts a background decode for the drawable
     * that matches the state: progress values other than 4, 5 and 6 keep id -1, and that task
     * posts a null drawable.
     */
    private void setLoadingState(boolean visible, int progress) {
        if (!visible) {
            onSearchContent.setVisibility(GONE);
        } else {
            onSearchContent.setVisibility(VISIBLE);
            int id = -1;
            switch (progress) {
                case 4:
                    id = R.drawable.frame_anim;
                    break;
                case 5:
                    id = R.drawable.load_network_error;
                    break;
                case 6:
                    id = R.drawable.search_no_result;
                    break;
            }
            // The counter must rise before the task is built, because ImageLoadTask copies
            // loadingSeq into its seq field at construction.
            loadingSeq++;
            new Thread(new ImageLoadTask(id, progress)).start();
        }
    }

    /**
     * Decodes the drawable off the UI thread and posts it as a message with what = state, arg1 =
     * seq and obj = the drawable or null.
     */
    class ImageLoadTask implements Runnable {

        private int id;
        private int state;
        /**
         * Captured on the creating thread when the task is built, so it records the request
         * number, not the value seen when run() executes.
         */
        private final int seq = loadingSeq;

        public ImageLoadTask(int id, int state) {
            this.id = id;
            this.state = state;
        }

        @Override
        public void run() {
            Drawable drawable = null;
            // When id is -1 no resource is loaded and the posted drawable is null.
            if (id != -1) {
                drawable = getResources().getDrawable(id);
            }
            // The handler was created without a Looper argument, so it runs on the thread that
            // built this view, where touching the views is allowed.
            handler.obtainMessage(state, seq, 0, drawable).sendToTarget();
        }
    }

    /**
     * Processing comes after super.dispatchMessage. Stale results are dropped. Example:
     * showError(4) sets loadingSeq to 1, then showError(6) sets it to 2. If the first task
     * finishes last, its arg1 of 1 no longer equals 2, so the spinner never covers the no-result
     * image.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.arg1 != loadingSeq) {
                return;
            }
            switch (msg.what) {
                case 4:
                    errorLayout.setVisibility(GONE);
                    onSearchLayout.setVisibility(VISIBLE);
                    // A null drawable (the -1 case) falls back to loading the resource on the UI
                    // thread.
                    if (msg.obj != null && msg.obj instanceof Drawable) {
                        onSearchImage.setBackgroundDrawable((Drawable) msg.obj);
                    } else {
                        onSearchImage.setBackgroundResource(R.drawable.frame_anim);
                    }
                    // The cast requires the background to be an AnimationDrawable. The null check
                    // only guards a missing background.
                    AnimationDrawable anim = (AnimationDrawable) onSearchImage.getBackground();
                    if (anim != null) {
                        anim.start();
                    }
                    // The loading caption differs between hot-word search (0) and topic
                    // recommendation.
                    if (pageMode == 0) {
                        onSearchText.setText("正在努力搜索你喜欢的新闻");
                    } else {
                        onSearchText.setText("正在努力推荐您感兴趣的内容");
                    }
                    break;
                case 5:
                    errorLayout.setVisibility(VISIBLE);
                    onSearchLayout.setVisibility(GONE);

                    if (msg.obj != null && msg.obj instanceof Drawable) {
                        errorImage.setBackgroundDrawable((Drawable) msg.obj);
                    } else {
                        errorImage.setBackgroundResource(R.drawable.load_network_error);
                    }
                    errorText.setText(AppUtils.getString(R.string.load_network_error));


                    // Only hot-word search from sourceType 0 resizes the panel. With no hot words
                    // it is 300dp tall with no gap. With hot words it shrinks to 150dp with a
                    // 110dp image and shows the gap.
                    if (pageMode == 0 && sourceType == 0) {
                        if (hotkeyWords == null || hotkeyWords.size() == 0) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, AppUtils.dp2px(300));
                            errorLayout.setLayoutParams(params);
                            errorGap.setVisibility(GONE);
                        } else {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, AppUtils.dp2px(150));
                            ViewGroup.LayoutParams params1 = errorImage.getLayoutParams();
                            params1.width = AppUtils.dp2px(110);
                            params1.height = AppUtils.dp2px(110);
                            errorImage.setLayoutParams(params1);
                            errorLayout.setLayoutParams(params);
                            errorGap.setVisibility(VISIBLE);
                        }
                    } else {
                        errorGap.setVisibility(GONE);
                    }
                    break;
                case 6:
                    errorLayout.setVisibility(VISIBLE);
                    onSearchLayout.setVisibility(GONE);

                    if (msg.obj != null && msg.obj instanceof Drawable) {
                        errorImage.setBackgroundDrawable((Drawable) msg.obj);
                    } else {
                        // This fallback sets the image source rather than the background that the
                        // decoded drawable uses.
                        errorImage.setImageResource(R.drawable.search_no_result);
                    }
                    if (pageMode == 0) {
                        errorText.setText("您搜索的新闻或许未在地球发生");
                    } else {
                        errorText.setText("未搜索到相关新闻，换个词试试吧");
                    }
                    // Same sizing rule as the network error, except that the no-hot-word case also
                    // enlarges the image to 250dp.
                    if (pageMode == 0 && sourceType == 0) {
                        if (hotkeyWords == null || hotkeyWords.size() == 0) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, AppUtils.dp2px(300));
                            errorLayout.setLayoutParams(params);

                            ViewGroup.LayoutParams params1 = errorImage.getLayoutParams();
                            params1.width = AppUtils.dp2px(250);
                            params1.height = AppUtils.dp2px(250);
                            errorImage.setLayoutParams(params1);

                            errorGap.setVisibility(GONE);
                        } else {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, AppUtils.dp2px(150));
                            errorLayout.setLayoutParams(params);
                            ViewGroup.LayoutParams params1 = errorImage.getLayoutParams();
                            params1.width = AppUtils.dp2px(110);
                            params1.height = AppUtils.dp2px(110);
                            errorImage.setLayoutParams(params1);
                            errorGap.setVisibility(VISIBLE);
                        }
                    } else {
                        errorGap.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * obj is cast to NotifyMsgEntity, so any other payload fails here. Only code -3 has an effect:
     * it refreshes an existing news adapter. Every other code is ignored.
     */
    @Override
    public void update(Observable observer, Object obj) {
        NotifyMsgEntity notifyMsgEntity = (NotifyMsgEntity) obj;
        switch (notifyMsgEntity.getCode()) {
            case -3:
                if (newsAdapter != null)
                    newsAdapter.notifyDataSetChanged();
                break;

        }
    }


    /**
     * Even when asked to show, a null or empty history keeps the section hidden, so a screen with
     * no history shows no empty header.
     */
    public void showHistory(boolean show) {
        if (!show) {
            historyContent.setVisibility(GONE);
        } else {
            if (searchHistory == null || searchHistory.size() == 0) {
                historyContent.setVisibility(GONE);
            } else {
                historyContent.setVisibility(VISIBLE);
                bindHistory();
            }
        }
    }

    /**
     * Hot words are shown only when no category is set. In pageMode 0 with no words yet,
     * showRecommend asks the presenter instead. That reply calls showError(1) only for a non-empty
     * list, so an empty answer does not loop back here.
     */
    public void showHotkeys(boolean show, boolean loadCache) {
        if (show && TextUtils.isEmpty(categoryType)) {
            if (pageMode == 0 && (hotkeyWords == null || hotkeyWords.size() == 0)) {
                showRecommend();
            } else {
                hotsubContent.setVisibility(VISIBLE);
                if (loadCache) {
                    if (pageMode == 0) {
                        hotkeyAdapter.notifyDataSetChanged();
                    } else {
                        // In topic mode the list is refreshed only when showRecommend has filled
                        // selectedTitles.
                        if (selectedTitles != null && selectedTitles.size() != 0) {
                            hotsubContent.setVisibility(VISIBLE);
                            titleAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            hotsubContent.setVisibility(GONE);
        }
    }

    /**
     * Each show replaces the adapter with one built from the latest newsSearchInfo. Its load-more
     * callback runs doSearch(true), which keeps the current list on screen.
     */
    public void showNewsList(boolean show) {
        if (!show) {
            newsListView.setVisibility(GONE);
        } else {
            newsListView.setVisibility(VISIBLE);
            newsAdapter = new NewsSearchAdapter(getContext(), newsSearchInfo,
                    sourceType, pageMode, subscribedTitles, allTitles);
            newsAdapter.setListener(new NewsSearchAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    doSearch(true);
                    Log.e("tag", "seach==>LoadMore");
                }
            });
            if (listHelper == null) {
                listHelper = new PreloadController<>();
            }
            // The preload helper is rebound to the new adapter's list so that it tracks the rows
            // now displayed.
            listHelper.bindListView(newsListView, newsAdapter.getNewsList());
            newsListView.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();
        }
    }

    public void showCatalog(boolean show) {
        if (!show) {
            catalogListView.setVisibility(GONE);
        } else {
            catalogListView.setVisibility(VISIBLE);
        }
    }

    /**
     * Rebinds the adapter to the current searchHistory reference.
     */
    private void bindHistory() {
        historyAdapter.setHistory(searchHistory);
    }

    /**
     * @param keyword 热词等关键词
     */
    public void setToSearch(String keyword) {
        // setText fires the TextWatcher, which switches to catalog state 7. doSearch then moves to
        // loading state 4, so the catalog never stays up.
        this.keyword = keyword;
        searchInput.setText(this.keyword);
        setKeyword(this.keyword);
        doSearch(false);
    }

    public void bindListeners() {
        // The label decides the action. afterTextChanged sets "搜索", which submits. doSearch sets
        // "取消", which clears the input, returns to state 2 and ends the search.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click report code depends on whether sourceType is 1.
                if (sourceType == 1) {
                    ClickLog.report("86", null);
                } else {
                    ClickLog.report("18", null);
                }
                if ("搜索"
                        .equals(searchButton.getText().toString().trim())) {
                    readKeyword();
                    setKeyword(keyword);
                    doSearch(false);

                } else {
                    searchInput.setText("");
                    showError(2);
                    searching = false;
                }
            }
        });

        // Clears the input, returns to the initial state and resets both flags. The cleared text
        // also fires the TextWatcher.
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
                showError(2);
                searching = false;
                typing = false;
            }
        });

        clearHistoryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter clears the stored history. showError(0) then re-checks
                // searchHistory to decide whether the history section stays visible.
                presenter.clearHistory();
                showError(0);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // actionId 4 searches and returns early, so a matching Enter event in the same
                // call cannot start a second search. Returning false leaves the action to the
                // default handling.
                if (actionId == 4) {
                    readKeyword();
                    setKeyword(keyword);
                    doSearch(false);
                    return false;
                }

                // Editor actions may arrive with a null event, so the Enter key is only checked
                // when an event exists.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        readKeyword();
                        setKeyword(keyword);
                        doSearch(false);
                    }
                }

                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit turns the button back into a search button. Empty text restores state
                // 2, except for sourceType 5. Non-empty text shows the catalog and filters it, if
                // showCatalogs has built the adapter.
                AppUtils.fixCursor(searchInput);
                searchButton.setText("搜索");
                if (TextUtils.isEmpty(s.toString())) {
                    if (sourceType != 5) {
                        showError(2);
                        searching = false;
                    }
                } else {
                    showError(7);
                    if (catalogAdapter != null)
                        catalogAdapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    /**
     * Trimming means that input made only of spaces becomes an empty keyword and is rejected by
     * isKeywordValid.
     */
    public void readKeyword() {
        keyword = searchInput.getText().toString().trim();
    }

    /**
     * An empty keyword shows a toast and blocks the search. Any non-empty string passes.
     */
    private boolean isKeywordValid() {
        if (TextUtils.isEmpty(keyword)) {
            MToast.showToast(getContext(), "请输入关键词", 0);
            return false;
        }
        return true;
    }

    /**
     * A fresh search saves and rebinds the history, relabels the button and shows the loading
     * state. A load-more skips those steps so the current results stay on screen.
     */
    public void doSearch(boolean isloadMore) {
        if (!isKeywordValid()) {
            return;
        }

        if (!isloadMore) {
            resetSearchHistory();
            searchButton.setText("取消");
            showError(4);
        }

        Log.e("tag", keyword + "====>" + NumberUtils.format(keyword));

        // requesting is raised before the presenter call, and setLoading lowers it again.
        requesting = true;
        presenter.search(isloadMore, keyword);
        searching = true;
        hideKeyboard();
    }

    /**
     * Rebinds the history adapter if initViews has built it. The history is saved through the
     * presenter only in hot-word mode (pageMode 0).
     */
    private void resetSearchHistory() {
        if (historyAdapter != null) {
            historyAdapter.setHistory(searchHistory);
        }

        if (pageMode == 0) {
            presenter.saveHistory();
        }
    }

    private void initExtras() {

    }

    /**
     * With data, the rows are appended to the current newsAdapter, which must already exist from
     * an earlier state 3. Without data, state 3 builds a new adapter from the stored info.
     */
    @Override
    public void showSearchResult(boolean hasData, NewsSearchInfo newsSearchInfo) {
        this.newsSearchInfo = newsSearchInfo;
        setKeyword(keyword);
        if (hasData) {
            List<NewsSearchInfo.NewsData> newsData = this.newsSearchInfo.getNewsList();
            newsAdapter.appendNews(newsData);
        } else {
            showError(3);
        }
    }

    /**
     * Always clears requesting. While a search is active, true appends null to the news adapter
     * and false shows network-error state 5. When no search is active, nothing else changes.
     */
    @Override
    public void setLoading(boolean loading) {
        requesting = false;
        if (searching) {
            if (loading) {
                newsAdapter.appendNews(null);
            } else {
                if (loading) {
                    newsAdapter.appendNews(null);
                } else {
                    showError(5);
                }

            }
        }
    }

    /**
     * list must be non-null. The words replace the old ones in the shared list.
     */
    @Override
    public void showHotkeys(List<String> list) {
        hotkeyWords.clear();
        hotkeyWords.addAll(list);
        Logger.i("showHotkeyWordsComplete" + list.size());
        // While typing is set, the new words are stored but the hot-word state is not forced over
        // the current screen. An empty list leaves the screen as it is.
        if (!typing && hotkeyWords.size() != 0) {
            showError(1);
        }
    }

    /**
     * Hides the hot-word panel. In topic mode this failure also shows the network-error state.
     */
    @Override
    public void showHotkeysError() {
        showHotkeys(false, false);
        if (pageMode == 1) {
            showError(5);
        }
    }

    /**
     * Without a category the given list is used. With one, the list is loaded from CatalogCache
     * for that category and subs is ignored. A new adapter is built on every call.
     */
    @Override
    public void showCatalogs(List<SubscribtCatalogInfo> subs) {
        if (category == null) {
            catalogs = subs;
        } else {
            catalogs = CatalogCache.getInstance().loadCatalogs(getContext(), category, subscribedTitles, allTitles);
        }

        catalogAdapter = new CatalogSearchAdapter(context, catalogs, subscribedTitles, allTitles);
        catalogAdapter.setClickListener(new SubscribeClickListener());
        // The catalog list is only bound once initViews has found it.
        if (catalogListView != null) {
            catalogListView.setAdapter(catalogAdapter);
        }
    }

    /**
     * The row object's toString() becomes the keyword. setText fires the TextWatcher before
     * doSearch starts the search.
     */
    class HotkeyClickListener implements ItemClickListener {

        @Override
        public void onClick(View view, Object obj) {
            ClickLog.report("58", null);
            String keyword = obj.toString();
            searchInput.setText(keyword);
            setKeyword(keyword);
            doSearch(false);
        }
    }

    /**
     * Marks the catalog as subscribed when it applies, then opens SubScribtActivity with the
     * source type under "from" and the catalog under "subcatalog". The context must be a
     * FragmentActivity for the cast to work.
     */
    class SubscribeClickListener implements ItemClickListener {

        @Override
        public void onClick(View view, Object obj) {
            SubscribtCatalogInfo vo = (SubscribtCatalogInfo) obj;
            setIsSub(vo);
            Intent intent = new Intent();
            intent.putExtra("from", sourceType);
            Bundle bundle = new Bundle();
            bundle.putSerializable(
                    "subcatalog", vo);
            intent.putExtras(bundle);
            intent.setClass(getContext(), SubScribtActivity.class);
            ((FragmentActivity) getContext()).startActivity(intent);
        }
    }

    /**
     * Relies on equals between the catalog and the TitleInfo entries. A match sets the flag to 1,
     * and no branch sets it back.
     */
    public void setIsSub(SubscribtCatalogInfo info) {
        if (subscribedTitles.contains(info)) {
            info.setSubscribt(1);
        }
    }

    /**
     * The trimmed keyword is compared with each entry of the configured word array. A match
     * returns the configured replacement string. No match, a null keyword or a null array returns
     * the input unchanged.
     */
    public static String replaceLuckyWord(String keyword) {
        String[] stringArray = AppUtils.getStringArray(R.array.lucky_despoil_treasure_words_array);

        String luckStr = AppUtils.getString(R.string.lucky_despoil_treasure_str);
        if (stringArray != null) {
            for (String str : stringArray) {
                if (keyword != null && keyword.trim().equals(str)) {
                    return luckStr;
                }
            }
        }


        return keyword;
    }

    /**
     * 是不是拼运气关键字
     */
    public static boolean isLuckyWordMatched(String keyword) {
        // Always reports no match while AppConfig.isAuditMode() is true.
        if (AppConfig.isAuditMode())
            return false;

        // The same trimmed comparison as replaceLuckyWord, but it only reports whether a match
        // exists. A null keyword or array gives false.
        String[] stringArray = AppUtils.getStringArray(R.array.lucky_despoil_treasure_words_array);

        AppUtils.getString(R.string.lucky_despoil_treasure_str);
        if (stringArray != null) {
            for (String str : stringArray) {
                if (keyword != null && keyword.trim().equals(str)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when the trimmed keyword equals the replacement string itself, for example a keyword
     * already produced by replaceLuckyWord.
     */
    public static boolean isLuckyWord(String keyword) {
        String luckStr = AppUtils.getString(R.string.lucky_despoil_treasure_str);
        return (keyword != null && keyword.trim().equals(luckStr));
    }

    /**
     * 打开积分页面
     */
    public static void openIntegralPage(Context context) {
        // Tags the launch with the search source so that IntegralActivity can tell where it was
        // opened from.
        Intent intent = new Intent(context, IntegralActivity.class);
        intent.putExtra("source", IntegralActivity.SOURCE_SEARCH);
        context.startActivity(intent);
    }

}
