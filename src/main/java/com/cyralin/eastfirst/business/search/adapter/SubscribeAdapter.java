/*
 * Lists channel titles, each with a subscribe or unsubscribe control. At construction the adapter
 * copies allTitles into titles, and getView reads only that copy. Each bind checks whether the
 * title is in subscribedTitles, and that picks both the icon and which click action the row gets.
 * Subscribing is capped by the size of subscribedTitles. It picks a channel type, adds the channel
 * through ChannelManager, shows a toast and reports stats. Unsubscribing clears the selected flag
 * and removes the channel. Both actions refresh the list, and the row's state is then worked out
 * again from subscribedTitles.
 */
package com.cyralin.eastfirst.business.search.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SubscribeAdapter extends BaseAdapter {
    private static final String TAG = null;
    Context context;
    LayoutInflater inflater;
    ItemClickListener clickListener;

    private List<TitleInfo> allTitles;
    private List<TitleInfo> subscribedTitles;
    /**
     * This is a snapshot of allTitles taken in the constructor. A null allTitles leaves it empty,
     * and later changes to allTitles do not show here.
     */
    ArrayList<TitleInfo> titles = new ArrayList<>();
    private ChannelManager channelManager;


    private ListView listView;

    public SubscribeAdapter(Context context, List<TitleInfo> allTitles,
                            List<TitleInfo> subscribedTitles, ListView listView) {
        this.context = context;
        this.allTitles = allTitles;
        // Subscribe and unsubscribe clicks go through this shared ChannelManager instance.
        channelManager = ChannelManager.getInstance(context);
        this.listView = listView;
        if (titles != null) {
            if (allTitles != null) {
                titles.clear();
                titles.addAll(allTitles);
            }
        }

        this.subscribedTitles = subscribedTitles;
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        return getTitleInfo(position);
    }

    /**
     * Reads only from the snapshot. A position outside it throws, as ArrayList.get does.
     */
    public TitleInfo getTitleInfo(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubscribeViewHolder holder = null;
        if (convertView == null) {
            holder = new SubscribeViewHolder();
            convertView = inflater.inflate(R.layout.activity_item_newssearch,
                    null);
            // subtitleView and titleView are looked up by the same id, so both point to one
            // TextView. The text is set through titleView and the colour through subtitleView.
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_item_hotsub);
            holder.dividerView = convertView.findViewById(R.id.v_line);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_hotsub);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_img_hot);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.rl_text_item);
            convertView.setTag(holder);
        } else {
            holder = (SubscribeViewHolder) convertView.getTag();
        }
        final TitleInfo titleInfo = getTitleInfo(position);
        holder.titleView.setText(titleInfo.getName());
        // Membership is tested with List.contains, so it relies on TitleInfo's equals.
        if (subscribedTitles.contains(titleInfo)) {//已经订阅
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unsubscribing clears the selected flag, redraws the list, and then removes
                    // the channel through ChannelManager.
                    titleInfo.setSelected(0);
                    notifyDataSetChanged();
                    channelManager.removeChannel(titleInfo);

                    MToast.showToast(context, "取消订阅", Toast.LENGTH_SHORT);
                    ClickLog.report("85", "0");
                    // The two branches send different stats values for the same title name: 15 and
                    // 0 here, 1 and 1 when subscribing.
                    StatsReporter.reportSingleItem(ApiUrls.STATS_URL, 15, titleInfo.getName(), 0,"");

                }
            });
            holder.iconView.setImageResource(R.drawable.subscribt_cancel_night);//取消
            // Night rows set the icon background, row background, divider and text colour, and day
            // rows set the matching colours other than the icon background. A recycled row would
            // otherwise keep the previous row's colours.
            if (BaseApplication.isNightMode) {
                holder.iconView.setImageResource(R.drawable.subscribt_cancel_white);
                holder.iconView.setBackgroundResource(R.color.bg_news_night);
                holder.rootLayout.setBackgroundResource(R.color.bg_news_night);
                holder.dividerView.setBackgroundResource(R.color.mine_line_night);
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.tab_title_night));
            } else {
                holder.iconView.setImageResource(R.drawable.subscribt_cancel_day);
                holder.rootLayout.setBackgroundResource(R.color.bg_news_day);
                holder.dividerView.setBackgroundResource(R.color.mine_line_day);
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.font_login_black));
            }
        } else {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // At 50 or more subscribed titles, the tap only shows a toast and changes
                    // nothing. The contains check then skips a title that has been subscribed
                    // since this row was bound.
                    if (subscribedTitles.size() >= 50) {
                        AppUtils.showToast("亲，订阅条数过多！");
                    } else if (!subscribedTitles.contains(titleInfo)) {
                        titleInfo.setSelected(1);
                        notifyDataSetChanged();
                        // 确保频道管理器已创建
                        ChannelManager.getInstance(context);
                        // The channel type starts at 2. It becomes 3 when an area is configured
                        // and the city channel is shown, and becomes 1 whenever exactly one
                        // channel is selected. For example, one selected channel with the city
                        // channel shown gives 1, because that check runs last.
                        int channel_type = 2;
                        if (ChannelManager.isAreaConfigured() && ChannelManager.getInstance(context).isCityChannelShown()) {
                            channel_type = 3;
                        }
                        List<TitleInfo> selectedInfos = ChannelManager.getInstance(context).getSelectedChannels();
                        if (selectedInfos != null && selectedInfos.size() == 1) {
                            channel_type = 1;
                        }
                        channelManager.addChannel(titleInfo, channel_type);
                        MToast.showToast(context, "订阅成功", Toast.LENGTH_SHORT);
                        ClickLog.report("85", "1");
                        StatsReporter.reportSingleItem(ApiUrls.STATS_URL, 1, titleInfo.getName(), 1,"");
                    }
                }
            });
            // These are the unsubscribed versions of the same night and day colours, but with the
            // add icons.
            if (BaseApplication.isNightMode) {
                holder.iconView.setImageResource(R.drawable.subscribt_add_night);
                holder.iconView.setBackgroundResource(R.color.bg_news_night);
                holder.rootLayout.setBackgroundResource(R.color.bg_news_night);
                holder.dividerView.setBackgroundResource(R.color.mine_line_night);
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.tab_title_night));
            } else {
                holder.iconView.setImageResource(R.drawable.subscribt_add_day);//添加
                holder.rootLayout.setBackgroundResource(R.color.bg_news_day);
                holder.dividerView.setBackgroundResource(R.color.mine_line_day);
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.font_login_black));
            }
        }
        return convertView;
    }

    class SubscribeViewHolder {
        LinearLayout itemLayout;
        ImageView iconView;
        RelativeLayout rootLayout;
        View dividerView;
        TextView titleView;
        TextView subtitleView;
    }
}
