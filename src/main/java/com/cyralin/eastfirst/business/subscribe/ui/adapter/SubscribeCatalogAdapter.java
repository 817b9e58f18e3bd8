/*
 * Binds second-level subscribe items into rows that show an icon, a title, a subscriber count and
 * a subscribe toggle, themed for night or day mode. Tapping the toggle flips the item's
 * isSubscribt flag. Subscribing adds a channel through ChannelManager; unsubscribing removes it
 * from ChannelManager and from OffDownloadManager. Both then report the action through
 * StatsReporter with the adapter's sourceType. Tapping the row opens SubScribtActivity with a
 * catalog built from the item. The caller's subscribed-title list is only read for a size limit,
 * while its channel-title list is searched and may be shortened when subscribing.
 */
package com.cyralin.eastfirst.business.subscribe.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.text.NumberUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribeSecondLevelInfo;
import com.cyralin.eastfirst.business.subscribe.data.model.SubscribtCatalogInfo;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubScribtActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.StatsReporter;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 我的订阅子目录adapter
 */
public class SubscribeCatalogAdapter extends BaseAdapter {
    Context context;
    List<SubscribeSecondLevelInfo> items;
    LayoutInflater inflater;
    ChannelManager channelManager;
    private int sourceType;
    /**
     * Only its size is read, for the 50-item cap; the adapter never adds to it, so the cap follows
     * whatever the caller keeps in it.
     */
    private List<TitleInfo> subscribedTitles;
    /**
     * subscribe removes a matching entry from this list and reuses it as the channel to add.
     */
    private List<TitleInfo> channelTitles;

    /**
     * The lists are stored as given, so later changes by either side are seen by the other.
     */
    public SubscribeCatalogAdapter(Context context,
                                   List<SubscribeSecondLevelInfo> list,
                                   List<TitleInfo> subscribe,
                                   List<TitleInfo> channels,
                                   int sourceType) {
        this.context = context;
        this.items = list;
        this.sourceType = sourceType;
        this.subscribedTitles = subscribe;
        this.channelTitles = channels;
        inflater = LayoutInflater.from(context);
        channelManager = ChannelManager.getInstance(context);

    }

    @Override
    public int getCount() {
        // A null item list shows zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled through the tag. For that reason every text, color, icon and listener
        // below is set on every bind; otherwise a reused row would keep the previous item's state.
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_subscribt_catalog, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.img_head);
            holder.title = (TextView) view.findViewById(R.id.text_title);
            holder.detail = (TextView) view.findViewById(R.id.text_detail);
            holder.subscribeText = (TextView) view.findViewById(R.id.text_sub);
            holder.divider = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final SubscribeSecondLevelInfo info = items.get(position);

		ImageLoader.displayImage(context, holder.icon, info.getImg(), R.drawable.detail_backgroud);
        holder.title.setText(info.getTitle());
        // Counts of 10000 or more are shown in units of ten thousand with integer division. For
        // example, 23456 gives 2 and shows "2万+", while 9999 shows "9999".
        int total = info.getOrder_num();
        String res;
        if (total >= 10000) {
            res = (total / 10000) + "万+";
        } else {
            res = total + "";
        }
        holder.detail.setText(res + "订阅");

        final String title = info.getTitle();
        // Captured by the click listener, which is replaced on each bind so that a recycled row
        // acts on its current item.
        final ViewHolder finalHolder = holder;

        if (BaseApplication.isNightMode) {
            holder.detail.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
            view.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.night_listview_item_backgroud));
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.icon, 0.8f);
            holder.title.setTextColor(AppUtils.getColor(R.color.ranks_top_button_text_unselected_night));
            holder.divider.setBackgroundColor(AppUtils.getColor(R.color.common_line_night));
            // A value of 0 shows the add icon and any other value shows the cancel icon; the text
            // is always left empty, so the icon alone shows the state.
            if (info.getIsSubscribt() == 0) {
                holder.subscribeText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_add_night),
                        null, null, null);
                holder.subscribeText.setTextColor(AppUtils.getColor(R.color.blue_night));
                holder.subscribeText.setText("");
            } else {

                holder.subscribeText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_cancel_night), null, null, null);
                holder.subscribeText.setText("");
                holder.subscribeText.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
            }
        } else {
            view.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.listview_item_backgroud_day));
            holder.detail.setTextColor(AppUtils.getColor(R.color.font_list_item_title1_day));
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.icon, 1.0f);
            holder.title.setTextColor(AppUtils.getColor(R.color.main_red_night));
            holder.divider.setBackgroundColor(AppUtils.getColor(R.color.common_line_day));
            if (info.getIsSubscribt() == 0) {
                holder.subscribeText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_add_day),
                        null, null, null);
                holder.subscribeText.setText("");
                holder.subscribeText.setTextColor(AppUtils.getColor(R.color.main_red_day));
            } else {
                holder.subscribeText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_cancel_day), null, null, null);
                holder.subscribeText.setText("");
                holder.subscribeText.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_day));
            }
        }


        holder.subscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click treats only the value 1 as subscribed; every other value takes the
                // subscribe path.
                if (info.getIsSubscribt() == 1) {
                    unsubscribe(info, finalHolder.subscribeText);
                    ClickLog.report("61", "0");
                } else {
                    // This click report is sent before the cap check, so it goes out even when the
                    // subscription is refused.
                    ClickLog.report("61", "1");
                    // Once the list already holds 50 titles, nothing changes except the toast; the
                    // flag, the channels and the icon stay as they were.
                    if (subscribedTitles.size() >= 50) {
                        AppUtils.showToast("亲，订阅条数过多！");
                    } else {
                        // The flag is set first so that a later rebind of this row draws the
                        // cancel icon; the icon is also swapped here at once.
                        info.setIsSubscribt(1);
                        subscribe(info);
                        finalHolder.subscribeText.setText("");
                        if (BaseApplication.isNightMode) {
                            finalHolder.subscribeText.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_night));
                            finalHolder.subscribeText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_cancel_night), null, null, null);
                        } else {
                            finalHolder.subscribeText.setTextColor(AppUtils.getColor(R.color.sub_catalog_detail_day));
                            finalHolder.subscribeText.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_cancel_day), null, null, null);
                        }
                        AppUtils.showToast("订阅成功");
                        String maintype = info.getMaintype();
                        // Action 1 marks a subscribe; unsubscribe sends 0 for the same item.
                        StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_ACTION_URL, sourceType, title, 1, maintype);

                    }
                }
            }
        });


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(info);
            }
        });

        return view;
    }

    /**
     * 取消订阅
     */
    protected void unsubscribe(SubscribeSecondLevelInfo item, TextView subscribe) {
        OffDownloadManager.getInstance().removeChannel(item.getTitle(), item.getMaintype_pinyin());
        item.setIsSubscribt(0);
        subscribe.setText("");
        if (BaseApplication.isNightMode) {
            subscribe.setTextColor(AppUtils.getColor(R.color.blue_night));
            subscribe.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_add_night), null, null, null);
        } else {
            subscribe.setTextColor(AppUtils.getColor(R.color.main_red_day));
            subscribe.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getDrawable(R.drawable.subscribt_add_day), null, null, null);

        }
        TitleInfo temp = new TitleInfo();
        temp.setName(item.getTitle());
        channelManager.removeChannel(temp);
        AppUtils.showToast("取消订阅");
        String maintype = item.getMaintype();
        StatsReporter.reportSingleItem(ApiUrls.SUBSCRIBE_ACTION_URL, sourceType, item.getTitle(), 0, maintype);
    }

    /**
     * 订阅
     */
    private void subscribe(SubscribeSecondLevelInfo item) {
        int columntype;

        String typename = NumberUtils.getTypeName(item.getTitle().toLowerCase());

        TitleInfo title = new TitleInfo(typename, item.getTitle(), "", 1, item.getMaintype_pinyin());
        // indexOf and contains both use TitleInfo.equals, and remove(int) takes out the entry at
        // that index.
        int channelIndex = channelTitles.indexOf(title);
        if (channelTitles.contains(title)) {
            title = channelTitles.remove(channelIndex);
            Log.e("tag", "constant=====>");
            columntype = 0;
            title.setColumntype(columntype);
        } else {
            columntype = 1;
            title.setColumntype(columntype);
        }
        if (context.getResources().getString(R.string.channel_name_meinv).equals(item.getTitle())) {
            title.setType("meinv");
            title.setSelected(1);
            title.setColumntype(0);
        }
        title.setShowbadge(true);
        ChannelManager.getInstance(context);
        // selecttype starts at 2 and becomes 3 when an area is configured and the city channel is
        // shown. It becomes 1 when exactly one channel is selected, which overrides 3. For
        // example, with one selected channel and the city channel shown, the result is 1.
        int selecttype = 2;
        if (ChannelManager.isAreaConfigured() && ChannelManager.getInstance(context).isCityChannelShown()) {
            selecttype = 3;
        }

        List<TitleInfo> selected = ChannelManager.getInstance(context).getSelectedChannels();
        if (selected != null && selected.size() == 1) {
            //如果只有一个title直接换item
            selecttype = 1;
        }

        channelManager.addChannel(title, selecttype);
    }

    /**
     * 打开子目录详情
     */
    private void openDetail(SubscribeSecondLevelInfo info) {
        SubscribtCatalogInfo item = buildCatalogInfo(info);

        Intent intent = new Intent(context, SubScribtActivity.class);
        intent.putExtra("from", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcatalog", item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Copies the same fields as the cache's catalog builder except catagory_type, and leaves
     * isSearch at 1.
     */
    private SubscribtCatalogInfo buildCatalogInfo(SubscribeSecondLevelInfo info) {
        SubscribtCatalogInfo infos = new SubscribtCatalogInfo();
        infos.setTitle(info.getTitle());
        infos.setImg(info.getImg());
        infos.setType(NumberUtils.getTypeName(info.getTitle()));
        infos.setOrder(info.getOrder_num());
        infos.setMaintype(info.getMaintype_pinyin());
        infos.setIsSearch(0);
        infos.setIsSearch(1);
        return infos;
    }

    /**
     * Holds the row's looked-up views in its tag so that findViewById runs only when a row is
     * inflated.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView detail;
        TextView subscribeText;
        View divider;
    }


}
