/*
 * Shows up to six recent search strings, each with a delete icon, taken from a private copy of the
 * list. setHistory replaces that copy and refreshes the list. One listener per row is set on both
 * the row and its delete icon, and it reports the row's position to the outer listener. That
 * listener can tell a delete tap from a row tap by the view it is given. The text, icon and
 * divider colours are set again on every bind to follow night mode.
 */
package com.cyralin.eastfirst.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

    /**
     * This is a private copy. Later changes to the caller's list do not show until setHistory is
     * called, and a null list leaves it empty.
     */
    private List<String> historyList = new ArrayList<>();
    private LayoutInflater inflater;
    ItemClickListener clickListener;

    public SearchHistoryAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        if (list != null) {
            this.historyList.addAll(list);
        }
    }


    @Override
    public int getCount() {
        //最多显示6项搜索历史
        return historyList == null ? 0
                : historyList.size() <= 6 ? historyList.size() : 6;
    }

    /**
     * The current entries are cleared and the new list's entries copied in. Passing null leaves
     * the history empty.
     */
    public void setHistory(List<String> list){
        historyList.clear();
        if (list != null) {
            this.historyList.addAll(list);
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    @Override
    public Object getItem(int position) {
        // Positions count into the whole copied list. Entries past the sixth can be read here even
        // though getCount never shows them.
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HistoryViewHolder holder;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = inflater.inflate(R.layout.item_search_history, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_history);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_history);
            holder.dividerView = convertView.findViewById(R.id.line_history_bottom);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // Every branch sets the text colour, icon and divider, because a recycled row keeps the
        // previous row's look.
        if (BaseApplication.isNightMode) {
            holder.textView.setTextColor(AppUtils.getColor(R.color.news_source_night));
            holder.deleteIcon.setImageResource(R.drawable.delete_history_night);
            holder.dividerView.setBackgroundResource(R.color.mine_line_night);
        } else {
            holder.textView.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
            holder.deleteIcon.setImageResource(R.drawable.delete_history);
            holder.dividerView.setBackgroundResource(R.color.color_20);
        }
        holder.textView.setText(historyList.get(position));
        // A new listener is made on every bind, so a recycled row reports its current position and
        // not an old one.
        HistoryItemClickListener clickListener = new HistoryItemClickListener(position);
        holder.deleteIcon.setOnClickListener(clickListener);
        convertView.setOnClickListener(clickListener);

        return convertView;
    }

    static class HistoryViewHolder {
        TextView textView;
        ImageView deleteIcon;
        View dividerView;
    }


    /**
     * This is an inner, non-static class, so onClick can reach the adapter's clickListener field.
     */
    class HistoryItemClickListener implements View.OnClickListener {
        private int position;

        public HistoryItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The outer listener gets the clicked view, either the row or the delete icon, and the
            // position as an int.
            clickListener.onClick(v, position);
        }
    }
}
