/*
 * Backs the "more channels" grid, where each cell shows one TitleInfo name in day or night
 * colours, chosen from BaseApplication.isNightMode at bind time. The list is held by reference.
 * setItems and removeItem change the data without notifying the grid, so callers must call refresh
 * afterwards to redraw.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastnews.R;

import java.util.List;

/**
 * 频道管理页下方“更多频道”的网格
 */
public class OtherChannelAdapter extends BaseAdapter {

    private Context context;
    private List<TitleInfo> items;

    public OtherChannelAdapter(Context context, List<TitleInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<TitleInfo> items) {
        this.items = items;
    }

    public void removeItem(int position) {
        // A null list or an out-of-range position is ignored, so a stale position from a late
        // click does nothing.
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public TitleInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its inflated layout; text, colour and background are all reset
        // below, so nothing carries over from the item it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.screen_channel_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text_item);
        textView.setText(items.get(position).getName());
        textView.setTextColor(context.getResources().getColor(BaseApplication.isNightMode
                ? R.color.screen_text_night : R.color.screen_text_day));
        convertView.findViewById(R.id.rl_text_item).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        return convertView;
    }
}
