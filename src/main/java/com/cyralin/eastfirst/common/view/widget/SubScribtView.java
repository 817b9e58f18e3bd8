package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅管理视图：上面是“我的订阅”，下面是“推荐订阅”。点击已订阅的频道取消订阅，点击推荐的频道加入订阅，
 * 改动交给 ChannelManager 保存并广播；页面收到广播后调用 update() 刷新两个列表。
 */
public class SubScribtView extends ScrollView {

    private Activity mActivity;
    private List<TitleInfo> mSubscribedList = new ArrayList<>();
    private List<TitleInfo> mCandidateList = new ArrayList<>();
    private int mFromSource;

    private LinearLayout mRootLayout;
    private TextView mSubscribedTitle;
    private TextView mCandidateTitle;
    private OtherGridView mSubscribedGrid;
    private OtherGridView mCandidateGrid;
    private ChannelAdapter mSubscribedAdapter;
    private ChannelAdapter mCandidateAdapter;

    public SubScribtView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView() {
        mRootLayout = new LinearLayout(mActivity);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        mRootLayout.setPadding(pad, pad, pad, pad);

        mSubscribedTitle = createTitle(R.string.widget_my_subscribe);
        mRootLayout.addView(mSubscribedTitle);
        mSubscribedGrid = createGrid();
        mSubscribedAdapter = new ChannelAdapter(mSubscribedList);
        mSubscribedGrid.setAdapter(mSubscribedAdapter);
        mSubscribedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelManager.getInstance(mActivity).removeChannel(mSubscribedList.get(position));
            }
        });
        mRootLayout.addView(mSubscribedGrid);

        mCandidateTitle = createTitle(R.string.widget_recommend_subscribe);
        mRootLayout.addView(mCandidateTitle);
        mCandidateGrid = createGrid();
        mCandidateAdapter = new ChannelAdapter(mCandidateList);
        mCandidateGrid.setAdapter(mCandidateAdapter);
        mCandidateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelManager.getInstance(mActivity).addChannel(mCandidateList.get(position), -1);
            }
        });
        mRootLayout.addView(mCandidateGrid);

        addView(mRootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createTitle(int textRes) {
        TextView title = new TextView(mActivity);
        title.setText(textRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setPadding(0, dp(10), 0, dp(8));
        return title;
    }

    private OtherGridView createGrid() {
        OtherGridView grid = new OtherGridView(mActivity);
        grid.setNumColumns(4);
        grid.setHorizontalSpacing(dp(8));
        grid.setVerticalSpacing(dp(8));
        grid.setSelector(new GradientDrawable());
        return grid;
    }

    /**
     * 设置已订阅和可订阅的频道（ChannelManager 中的列表），fromSource 为入口来源
     */
    public void init(ArrayList<TitleInfo> subscribedList, ArrayList<TitleInfo> candidateList, int fromSource) {
        mSubscribedList = subscribedList != null ? subscribedList : new ArrayList<TitleInfo>();
        mCandidateList = candidateList != null ? candidateList : new ArrayList<TitleInfo>();
        mFromSource = fromSource;
        mSubscribedAdapter.setData(mSubscribedList);
        mCandidateAdapter.setData(mCandidateList);
    }

    public int getFromSource() {
        return mFromSource;
    }

    /**
     * 订阅变化后刷新两个列表
     */
    public void update() {
        mSubscribedAdapter.notifyDataSetChanged();
        mCandidateAdapter.notifyDataSetChanged();
    }

    public void updateNightView() {
        boolean night = BaseApplication.isNightMode;
        setBackgroundColor(night ? getResources().getColor(R.color.common_bg_white_night) : Color.WHITE);
        int titleColor = night ? Color.parseColor("#8a8a8a") : Color.parseColor("#333333");
        mSubscribedTitle.setTextColor(titleColor);
        mCandidateTitle.setTextColor(titleColor);
        update();
    }

    private class ChannelAdapter extends BaseAdapter {
        private List<TitleInfo> mData;

        ChannelAdapter(List<TitleInfo> data) {
            this.mData = data;
        }

        void setData(List<TitleInfo> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(0, dp(8), 0, dp(8));
            boolean night = BaseApplication.isNightMode;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(4));
            bg.setStroke(Math.max(1, dp(0.5f)), night ? Color.parseColor("#3c454c") : Color.parseColor("#dddddd"));
            bg.setColor(night ? Color.parseColor("#1f1f1f") : Color.parseColor("#f8f8f8"));
            tv.setBackgroundDrawable(bg);
            tv.setTextColor(night ? Color.parseColor("#8a8a8a") : Color.parseColor("#333333"));
            tv.setText(mData.get(position).getName());
            return tv;
        }
    }
}
