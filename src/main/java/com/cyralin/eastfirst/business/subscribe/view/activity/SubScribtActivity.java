/*
 * Shows one catalog's news, or a picture list when the title is 美女, and lets the user add or
 * remove the catalog from the selected channels. onCreate reads the catalog and the "from" code
 * from the intent, wires the back, subscribe and retry views, creates a SubscribePresenter and
 * asks it for the first page. The presenter reports back through setViewState, setListState and
 * resetState. Subscribed state is never cached: each label refresh reads ChannelManager's selected
 * channels again. The list adapter is built only when the result state arrives, and load-more
 * requests come from the news adapter's listener.
 */
package com.cyralin.eastfirst.business.subscribe.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.business.subscribe.contract.SubscribeContract;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.business.subscribe.presenter.SubscribePresenter;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.presentation.adapter.BeautyAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

/**
 * 单个订阅频道 / 目录的新闻页（“美女”频道为图片列表），标题栏右侧可订阅或取消订阅。
 * extras: "from" 来源，"subcatalog" 频道目录(SubscribtCatalogInfo)
 */
public class SubScribtActivity extends BaseActivity implements SubscribeContract.SubscribeView {

    /** 页面状态：3 显示结果，4 加载中，5 网络错误，6 没有数据 */
    private static final int STATE_RESULT = 3;
    private static final int STATE_LOADING = 4;
    /**
     * No constant exists for 5. setViewState treats every state other than 3 or 4 as an error and
     * picks the text by comparing it with 6.
     */
    private static final int STATE_NO_DATA = 6;

    /**
     * showResult casts this to SubscribePresenter to get the picture list, so it must be that
     * class at runtime.
     */
    private SubscribeContract.PresenterView presenter;
    private SubscribtCatalogInfo catalog;
    /**
     * The source code from the intent, 0 when absent. It is passed to both the presenter and
     * NewsSearchAdapter.
     */
    private int from;

    private ListView listView;
    private View loadingView;
    private TextView errorText;
    private TextView subscribeButton;
    private NewsSearchAdapter newsAdapter;
    private BeautyAdapter beautyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribt);
        from = getIntent().getIntExtra("from", 0);
        catalog = (SubscribtCatalogInfo) getIntent().getSerializableExtra("subcatalog");
        // Without a catalog no view can be set up, so the activity closes before any lookup or
        // listener is made.
        if (catalog == null) {
            finish();
            return;
        }

        listView = (ListView) findViewById(R.id.lv_subscribt_news);
        loadingView = findViewById(R.id.pb_subscribt_loading);
        errorText = (TextView) findViewById(R.id.tv_subscribt_error);
        ((TextView) findViewById(R.id.tv_subscribt_title)).setText(catalog.getTitle());
        findViewById(R.id.tv_subscribt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        subscribeButton = (TextView) findViewById(R.id.tv_subscribt_sub);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice uses ChannelManager's current list, and showSubscribeState then reads
                // that list again. The label flips only if the presenter call has already changed
                // the selected channels when it returns.
                if (isSubscribed()) {
                    presenter.unsubscribe(catalog.getTitle());
                } else {
                    presenter.subscribe(catalog.getTitle());
                }
                showSubscribeState();
            }
        });
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error text reloads the first page, not a further page.
                presenter.loadData(false);
            }
        });

        // The presenter must be set before the next three calls, which all go through it.
        setPresenter(new SubscribePresenter(this, catalog, from));
        presenter.checkSubscribed();
        showSubscribeState();
        presenter.loadData(false);
    }

    /**
     * 已订阅：ChannelManager 的已选频道中有同名频道
     */
    private boolean isSubscribed() {
        // Matching is an exact string comparison of the catalog title with each selected channel's
        // name.
        for (TitleInfo info : ChannelManager.getInstance(this).getSelectedChannels()) {
            if (catalog.getTitle().equals(info.getName())) {
                return true;
            }
        }
        return false;
    }

    private void showSubscribeState() {
        subscribeButton.setText(isSubscribed() ? R.string.subscribt_cancel : R.string.subscribt_add);
    }

    @Override
    public void setPresenter(SubscribeContract.PresenterView presenter) {
        this.presenter = presenter;
    }

    private boolean isBeauty() {
        // Picture mode depends only on the catalog title being exactly 美女.
        return "美女".equals(catalog.getTitle());
    }

    @Override
    public void setViewState(int state) {
        // The loading view is shown only for state 4; every other state hides it.
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_RESULT) {
            errorText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Each entry into the result state builds a new adapter, so a retry replaces the
            // list's adapter rather than appending to it.
            showResult();
        } else if (state == STATE_LOADING) {
            errorText.setVisibility(View.GONE);
        } else {
            // States 5, 6 and any other value hide the list and show the tappable error text.
            listView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(state == STATE_NO_DATA ? R.string.subscribt_no_data : R.string.subscribt_load_error);
        }
    }

    /**
     * 第一页结果：新闻用订阅头部样式（mode 2）的 NewsSearchAdapter，“美女”用 BeautyAdapter
     */
    private void showResult() {
        if (isBeauty()) {
            beautyAdapter = new BeautyAdapter(this, ((SubscribePresenter) presenter).getBeautyList());
            listView.setAdapter(beautyAdapter);
            return;
        }
        ChannelManager channelManager = ChannelManager.getInstance(this);
        // Mode 2 selects the subscribe-header style. The adapter also receives ChannelManager's
        // selected and available channel lists.
        newsAdapter = new NewsSearchAdapter(this, presenter.getSearchInfo(), from, 2,
                channelManager.getSelectedChannels(), channelManager.getAvailableChannels());
        newsAdapter.setListener(new NewsSearchAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadData(true);
            }
        });
        listView.setAdapter(newsAdapter);
    }

    @Override
    public void setListState(boolean isLoadMore, int status) {
        // For a further page the status is ignored and null is passed to appendNews. In picture
        // mode newsAdapter is null, so nothing happens.
        if (isLoadMore) {
            if (newsAdapter != null) {
                newsAdapter.appendNews(null);
            }
        } else {
            // A first-page result maps directly onto the page state.
            setViewState(status);
        }
    }

    @Override
    public void resetState() {
        // Only the news adapter is refreshed; the picture adapter is left untouched.
        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null until the first result arrives, and always null in picture mode, because showResult
     * returns before assigning it.
     */
    @Override
    public NewsSearchAdapter getNewsAdapter() {
        return newsAdapter;
    }

    @Override
    public BeautyAdapter getBeautyAdapter() {
        return beautyAdapter;
    }
}
