/*
 * Row 0 is a header built from the login info, and the other rows are bonus details at index
 * position - 1, so getCount is always one more than the detail count. Pages arrive through
 * updateData, and placeholder entries are dropped as they are added. The last detail row asks the
 * load-more listener for the next page once. The guard flag is re-armed by a non-empty page or by
 * switching between income and expense.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyralin.eastfirst.business.search.adapter.NewsSearchAdapter;
import com.cyralin.eastfirst.common.domain.model.BonusDetailInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastnews.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的积分：首行为积分总数、昨日收益、规则/邀请奖励/提现入口和收支切换，之后是积分明细；
 * 滑到最后一行时请求下一页。首行上的点击以被点控件的 id 交给 ItemClickListener。
 */
public class BonusAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private String sourceId;
    private LoginInfo loginInfo;
    private List<BonusDetailInfo> details = new ArrayList<BonusDetailInfo>();
    private NewsSearchAdapter.LoadMoreListener loadMoreListener;
    private ItemClickListener itemClickListener;
    /**
     * Id of the checked radio; the header re-checks it on each bind, so a recycled or re-inflated
     * header shows the current type.
     */
    private int checkedType = R.id.radio_income;
    /**
     * True while another page may exist; cleared when a load is requested and when an empty page
     * arrives.
     */
    private boolean hasMore = true;

    public BonusAdapter(Context context, String sourceId, LoginInfo loginInfo, List<BonusDetailInfo> details) {
        this.context = context;
        this.sourceId = sourceId;
        this.loginInfo = loginInfo;
        addDetails(details);
    }

    /**
     * 第一页开头的空白占位行对应首行，不作为明细显示
     */
    private void addDetails(List<BonusDetailInfo> page) {
        if (page == null) {
            return;
        }
        for (BonusDetailInfo info : page) {
            // Only a row with time 0 and an empty memo is dropped; a row with time 0 but a memo,
            // or a memo-less row with a time, is kept.
            if (info.getDt() == 0 && (info.getMem() == null || info.getMem().length() == 0)) {
                continue;
            }
            details.add(info);
        }
    }

    /**
     * @param replace true：收支类型切换后的第一页，替换原列表；false：下一页，接在后面
     */
    public void updateData(List<BonusDetailInfo> page, boolean replace) {
        if (replace) {
            details.clear();
        }
        // A null or empty page means no more pages, so the last row stops asking for more.
        hasMore = page != null && !page.isEmpty();
        // A list is never added into itself, since iterating it while adding to it would fail.
        if (page != details) {
            addDetails(page);
        }
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(NewsSearchAdapter.LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return details.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? loginInfo : details.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return getHeaderView(convertView, parent);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_bonus_item, parent, false);
        }
        // The time line below treats dt as seconds and multiplies by 1000 for Date's milliseconds;
        // e.g. dt 60 becomes 60000 ms.
        BonusDetailInfo info = details.get(position - 1);
        ((TextView) convertView.findViewById(R.id.screen_bonus_mem)).setText(info.getMem());
        ((TextView) convertView.findViewById(R.id.screen_bonus_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(info.getDt() * 1000L)));
        ((TextView) convertView.findViewById(R.id.screen_bonus_amount)).setText(info.getBonus());
        // 滑到最后一行时加载下一页
        if (position == details.size() && hasMore && loadMoreListener != null) {
            // position == details.size() is the last row: with 3 details the rows are 0..3 and row
            // 3 triggers. The flag is cleared before the call so binding that row again before the
            // page arrives does not request it twice.
            hasMore = false;
            loadMoreListener.onLoadMore();
        }
        return convertView;
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_bonus_header, parent, false);
            // Listeners are attached only when the header is inflated; a reused header view
            // already has them.
            int[] ids = {R.id.bonus_item_rule, R.id.bonus_item_invite_friends, R.id.withdraw_money,
                    R.id.radio_income, R.id.radio_out};
            for (int id : ids) {
                convertView.findViewById(id).setOnClickListener(headerClickListener);
            }
        }
        TextView total = (TextView) convertView.findViewById(R.id.screen_bonus_total);
        TextView yesterday = (TextView) convertView.findViewById(R.id.screen_bonus_yesterday);
        // -1 表示还没取到
        if (loginInfo != null && loginInfo.getBonus() >= 0) {
            // Taken for any bonus of 0 or more; a bonus below 0, or no login, shows -- and an
            // empty yesterday line.
            total.setText(context.getString(R.string.screen_bonus_total, loginInfo.getBonus()));
            yesterday.setText(context.getString(R.string.screen_bonus_yesterday, loginInfo.getYesterdaybonus()));
        } else {
            total.setText("--");
            yesterday.setText("");
        }
        // 没有邀请来源时不显示邀请奖励入口
        convertView.findViewById(R.id.bonus_item_invite_friends)
                .setVisibility("-1".equals(sourceId) ? View.GONE : View.VISIBLE);
        ((RadioButton) convertView.findViewById(checkedType)).setChecked(true);
        return convertView;
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.radio_income || v.getId() == R.id.radio_out) {
                // Tapping the radio that is already selected is ignored and not passed to the
                // listener.
                if (checkedType == v.getId()) {
                    return;
                }
                checkedType = v.getId();
                // A new type starts from its first page, so loading more is allowed again.
                hasMore = true;
            }
            if (itemClickListener != null) {
                // The other header buttons reach the listener on every tap; the view id tells it
                // which one was tapped.
                itemClickListener.onClick(v, v.getId());
            }
        }
    };
}
