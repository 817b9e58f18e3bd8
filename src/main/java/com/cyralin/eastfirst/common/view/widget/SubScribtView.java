/*
 * Shows subscription categories on the left and the catalog entries of the selected category on
 * the right. The constructor builds both lists and the category adapter. init must be called next:
 * it attaches the catalog adapter and starts loading categories through SubscribeCache. The load's
 * success callback fills the categories and selects the first one. Selecting a category refills
 * mCatalogs in place, and update() marks an entry as subscribed when its title equals the name of
 * any entry in mSubscribedList.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeFirstLevelInfo;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeSecondLevelInfo;
import com.cyralin.eastfirst.business.subscribe.logic.cache.SubscribeCache;
import com.cyralin.eastfirst.business.subscribe.ui.adapter.SubscribeCatalogAdapter;
import com.cyralin.eastfirst.business.subscribe.ui.adapter.SubscribeCategoryAdapter;
import com.cyralin.eastfirst.common.domain.callback.SubscribeCallback;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅视图：左边是订阅分类（SubscribeCache 从服务端取得并缓存），右边是所选分类下的目录，
 * 目录可订阅/取消订阅（SubscribeCatalogAdapter 交给 ChannelManager），点击目录打开 SubScribtActivity。
 * 已订阅的频道（ChannelManager 的已选列表）按名称标为已订阅；频道变化后页面调用 update() 重新标记。
 */
public class SubScribtView extends LinearLayout {

    private Activity mActivity;
    /**
     * Kept by reference from init, so update() sees any changes the caller makes to the same list.
     */
    private List<TitleInfo> mSubscribedList = new ArrayList<>();
    private List<TitleInfo> mCandidateList = new ArrayList<>();
    private int mFromSource;

    private ListView mCategoryList;
    private ListView mCatalogList;
    private List<SubscribeFirstLevelInfo> mCategories = new ArrayList<>();
    private List<SubscribeSecondLevelInfo> mCatalogs = new ArrayList<>();
    private SubscribeCategoryAdapter mCategoryAdapter;
    private SubscribeCatalogAdapter mCatalogAdapter;

    public SubScribtView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        setOrientation(HORIZONTAL);
        mCategoryList = new ListView(activity);
        mCategoryList.setDivider(null);
        // Weights 1 and 3 give the category list a quarter of the width and the catalog list three
        // quarters.
        addView(mCategoryList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mCatalogList = new ListView(activity);
        mCatalogList.setDivider(null);
        addView(mCatalogList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 3));
        mCategoryAdapter = new SubscribeCategoryAdapter(activity, mCategories, R.layout.item_subscribt_catagory);
        mCategoryList.setAdapter(mCategoryAdapter);
        mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCategory(position);
            }
        });
    }

    /**
     * 设置已订阅和可订阅的频道（ChannelManager 中的列表），fromSource 为入口来源，然后加载分类
     */
    public void init(ArrayList<TitleInfo> subscribedList, ArrayList<TitleInfo> candidateList, int fromSource) {
        // Null inputs become empty lists, so update() can iterate without checks.
        mSubscribedList = subscribedList != null ? subscribedList : new ArrayList<TitleInfo>();
        mCandidateList = candidateList != null ? candidateList : new ArrayList<TitleInfo>();
        mFromSource = fromSource;
        mCatalogAdapter = new SubscribeCatalogAdapter(mActivity, mCatalogs, mSubscribedList, mCandidateList, fromSource);
        mCatalogList.setAdapter(mCatalogAdapter);
        SubscribeCache.getInstance(mActivity).load(new SubscribeCallback() {
            @Override
            public void onSuccess(ArrayList<SubscribeFirstLevelInfo> list) {
                mCategories.clear();
                if (list != null) {
                    mCategories.addAll(list);
                }
                mCategoryAdapter.notifyDataSetChanged();
                // Selecting index 0 works even for an empty result, because selectCategory checks
                // the bound and leaves the catalog empty.
                selectCategory(0);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public int getFromSource() {
        return mFromSource;
    }

    private void selectCategory(int position) {
        mCategoryAdapter.setSelectedPosition(position);
        mCategoryAdapter.notifyDataSetChanged();
        // The list is cleared and refilled rather than replaced, so the list object handed to the
        // catalog adapter in init is still the one that holds the data.
        mCatalogs.clear();
        if (position < mCategories.size() && mCategories.get(position).getSub_list() != null) {
            mCatalogs.addAll(mCategories.get(position).getSub_list());
        }
        update();
    }

    /**
     * 订阅变化后按已订阅频道的名称重新标记目录并刷新
     */
    public void update() {
        // Each entry is reset to 0 first, so an entry unsubscribed since the last call loses its
        // mark. The match is an exact, case-sensitive comparison of title against channel name,
        // and an entry with a null title stays 0.
        for (SubscribeSecondLevelInfo info : mCatalogs) {
            info.setIsSubscribt(0);
            for (TitleInfo title : mSubscribedList) {
                if (info.getTitle() != null && info.getTitle().equals(title.getName())) {
                    info.setIsSubscribt(1);
                    break;
                }
            }
        }
        // The catalog adapter is null until init runs. Calls made before then only update the
        // entries.
        if (mCatalogAdapter != null) {
            mCatalogAdapter.notifyDataSetChanged();
        }
    }

    public void updateNightView() {
        setBackgroundColor(getResources().getColor(BaseApplication.isNightMode
                ? R.color.common_bg_grey_night : R.color.common_bg_grey_day));
        // mCategoryAdapter exists from the constructor, so this method also works before init.
        // update() then redraws the catalog.
        mCategoryAdapter.notifyDataSetChanged();
        update();
    }
}
