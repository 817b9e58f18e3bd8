/*
 * Builds the block entirely in code: a bold title above a vertical list. setNewsList, applyTheme
 * and refreshAdapter all end in refresh. refresh rebuilds the list from scratch from the stored
 * news, the current theme and the font level read from FontSizePreference, and hides the whole
 * view when the list is empty. Each row has a thin divider below it.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.preference.FontSizePreference;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情页的“热点新闻”：标题下逐条列出新闻（标题 + 来源），点击一条把该 NewsEntity 交给 ItemClickListener。
 * 标题字号跟随用户设置的字体大小；theme 为 0 时使用夜间配色。
 */
public class NewsDetailHotNewsView extends LinearLayout {

    /** 字体等级 0-3 对应的标题字号（sp） */
    private static final float[] TOPIC_SIZES = {15, 17, 19, 21};

    private TextView mTitleView;
    private LinearLayout mListLayout;
    /**
     * setNewsList copies into this final list, so later changes to the caller's list do not show.
     * getNewsList returns this live list, and edits made through it appear only after the next
     * refresh.
     */
    private final List<NewsEntity> mNewsList = new ArrayList<>();
    private ItemClickListener mItemClickListener;
    /**
     * Starts at 1, so refreshes use day colors until applyTheme sets 0.
     */
    private int mTheme = 1;

    public NewsDetailHotNewsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(15);
        setPadding(pad, dp(10), pad, dp(10));
        mTitleView = new TextView(context);
        mTitleView.setText(R.string.widget_hot_news);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.getPaint().setFakeBoldText(true);
        mTitleView.setPadding(0, 0, 0, dp(6));
        addView(mTitleView);
        mListLayout = new LinearLayout(context);
        mListLayout.setOrientation(VERTICAL);
        addView(mListLayout);
        // Stays hidden until refresh finds at least one news item.
        setVisibility(View.GONE);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding half up by adding 0.5 before truncating. Example: 15dp
        // at density 2.0 gives 30.5, truncated to 30.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTopNewsAdapterOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setNewsList(List<NewsEntity> list) {
        // A null list clears the view just as an empty one does.
        mNewsList.clear();
        if (list != null) {
            mNewsList.addAll(list);
        }
        refresh();
    }

    public List<NewsEntity> getNewsList() {
        return mNewsList;
    }

    /**
     * 0 为夜间，其他为日间
     */
    public void applyTheme(int theme) {
        mTheme = theme;
        refresh();
    }

    /** 字体大小改变后重新排版 */
    public void refreshAdapter() {
        refresh();
    }

    /** 按当前数据、配色和字号重建列表 */
    public void refresh() {
        boolean night = mTheme == 0;
        mTitleView.setTextColor(night ? Color.parseColor("#8a8a8a") : Color.parseColor("#222222"));
        // Every call removes and rebuilds all rows, so theme and font changes reach every row and
        // no old click listener remains.
        mListLayout.removeAllViews();
        int level = FontSizePreference.getInstance(getContext()).getFontSize();
        // Clamps the stored level into 0..3 before indexing. Example: level 5 uses 21sp and level
        // -1 uses 15sp.
        float topicSize = TOPIC_SIZES[Math.max(0, Math.min(TOPIC_SIZES.length - 1, level))];
        // The loop variable is final, so each row's click listener captures its own entity.
        for (final NewsEntity entity : mNewsList) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setPadding(0, dp(10), 0, dp(10));
            TextView topic = new TextView(getContext());
            topic.setText(entity.getTopic());
            topic.setTextSize(TypedValue.COMPLEX_UNIT_SP, topicSize);
            topic.setTextColor(night ? Color.parseColor("#8a8a8a") : Color.parseColor("#222222"));
            topic.setMaxLines(2);
            topic.setEllipsize(TextUtils.TruncateAt.END);
            item.addView(topic);
            TextView source = new TextView(getContext());
            source.setText(entity.getSource());
            source.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            source.setTextColor(night ? Color.parseColor("#555555") : Color.parseColor("#999999"));
            source.setPadding(0, dp(4), 0, 0);
            item.addView(source);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(v, entity);
                    }
                }
            });
            mListLayout.addView(item);
            View line = new View(getContext());
            line.setBackgroundColor(night ? Color.parseColor("#292929") : Color.parseColor("#e8e8e8"));
            // Keeps the divider at least one pixel high. Example: at density 0.75, dp(0.5) is
            // 0.375 + 0.5 = 0.875, which truncates to 0, so Math.max raises it to 1.
            mListLayout.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));
        }
        setVisibility(mNewsList.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
