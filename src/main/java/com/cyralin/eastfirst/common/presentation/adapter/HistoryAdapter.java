/*
 * Shows reading history entries, each with a title, a formatted read time, an optional picture
 * count and a divider. Colours and the divider drawable follow BaseApplication.isNightMode, while
 * the title size is fixed instead of coming from a preference. Rows are recycled through a holder
 * stored in each row's tag.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.date.TimeUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.HistorysItem;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class HistoryAdapter extends BaseAdapter{
    private LayoutInflater inflater;

    /**
     * The list reference is kept as given. getCount treats null as empty, but getItem and getView
     * index it directly.
     */
    private ArrayList<HistorysItem> histories;
    public HistoryAdapter(Context context, ArrayList<HistorysItem> histories) {
        this.inflater = LayoutInflater.from(context);
        this.histories = histories;
    }

    static class HistoryViewHolder{
        TextView topicView;
        TextView timeView;
        TextView picNumsView;
        View divider;

    }
    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if(convertView==null){
            holder = new HistoryViewHolder();
            convertView = inflater.inflate(R.layout.item_history, null);
            holder.topicView = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.picNumsView = (TextView) convertView.findViewById(R.id.tv_tuji);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }else{
            holder = (HistoryViewHolder) convertView.getTag();
        }



        // Night or day colours follow BaseApplication.isNightMode, and the divider drawable
        // switches with them.
        if(BaseApplication.isNightMode){
            // Every colour and the divider drawable are set in both branches, so a recycled row
            // never keeps the other mode's look.
            holder.topicView.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
            holder.divider.setBackgroundResource(R.drawable.night_line_backgroud);
            holder.timeView.setTextColor(AppUtils.getColor(R.color.news_source_night));
        }else{
            holder.topicView.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
            holder.divider.setBackgroundResource(R.drawable.line_backgroud);
            holder.timeView.setTextColor(AppUtils.getColor(R.color.news_source_day));
        }
        holder.topicView.setText(histories.get(position).getTopic());
        // 18 dp is converted to pixels and passed with COMPLEX_UNIT_PX, so the converted value is
        // used as is and not scaled again.
        holder.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(AppUtils.getContext(), 18));

        // The read time goes through TimeUtils.formatTime for display.
        holder.timeView.setText(TimeUtils.formatTime(histories.get(position).getReadTime()));
        // Gallery entries (istuji 1) show their picture count followed by 图. Other entries hide
        // the label, so a recycled row drops its old count.
        if(histories.get(position).getIstuji()==1){
            holder.picNumsView.setVisibility(View.VISIBLE);
            String picNums = histories.get(position).getPicnums();
            holder.picNumsView.setText(picNums+"图");
        }else{
            holder.picNumsView.setVisibility(View.GONE);
        }
        // The last row hides its divider, and visibility is set both ways because rows are
        // recycled. With 4 entries, only position 3 hides it.
        if(position==histories.size()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
